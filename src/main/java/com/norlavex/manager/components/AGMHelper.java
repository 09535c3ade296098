/*
 * Connects a host game activity to a native game engine: it takes the activity's lifecycle, key
 * and permission callbacks and passes them to AGMNativeHelper and the floating input, media and
 * monitor helpers. Start-up runs as a fixed chain. onCreate prepares the base layer, and when its
 * init reports OK it binds AGMGameService and asks for write, then read, storage permission. Only
 * after read is granted does continueCreate build the views, fill the native cache and start
 * prepareResources. prepareResources copies the asset files listed in file.prop on a background
 * executor, builds and loads the shared library, then waits on isEnableShowGameView before
 * swapping the splash for the GL view. One shared instance holds all state, and most calls read
 * EglsBase.gameActivity rather than the activity given to onCreate.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norlavex.agm.R;
import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.lib.DemoGLSurfaceViewUpFour;
import com.norlavex.manager.activities.AGMVideoPlayActivity;
import com.norlavex.manager.background.AGMGameService;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.bean.AGMMedia;
import com.norlavex.manager.bean.AGMPropUser;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.anim.view.AnimView;
import com.norlavex.support.anim.view.EnergySplashView;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DeviceUtil;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.InputUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Lazily created singleton: the constructor is private, so every caller and every anonymous
 * callback below works on the one set of fields held by instance.
 */
public class AGMHelper {

    private static AGMHelper              instance                   = null;
    /**
     * Receives the AGMCommander objects built by onCommand; it is set in onCreate, and onCommand
     * needs it to be set.
     */
    private AGMNativeHandler              mAgmNativeHandler          = null;
    /**
     * The host activity, cast only inside onInitOK; exitGame and callbackInitOK go through it, so
     * both depend on that callback having run.
     */
    private AGMInteractionListener        mAgmInteractionListener    = null;
    private OrientationEventListener      mOrientationEventListener  = null;
    private OnAGMHelperListener           mOnAGMHelperListener       = null;
    private AGMHelperReceiver             mAgmHelperReceiver         = null;
    private AGMContentObserver            mAgmContentObserver        = null;
    private PowerManager.WakeLock         mWakeLock                  = null;
    private AudioManager                  mAudioManager              = null;
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = null;
    /**
     * Splash shown while assets are released; the copy loop drives its progress, its finished
     * animation opens the isEnableShowGameView gate, and showGameView removes it.
     */
    private EnergySplashView              mEnergySplashView          = null;

    /**
     * Created GONE in initGameView and made visible only by showGameView, so the splash stays on
     * top until release finishes.
     */
    private DemoGLSurfaceView gameView;
    private FrameLayout       gameLayout            = null;

    /**
     * Set as the last step of continueCreate; onResume resumes gameView and the native side only
     * when it is true, because gameView does not exist before then.
     */
    private boolean isOnCreated                     = false;
    /**
     * Makes sure the "joypad" native string is sent only once, on the first gamepad key down.
     */
    private boolean isSetJoyPad                     = false;
    /**
     * Gate polled every 16 ms by the waiter thread in prepareResources; the splash animation sets
     * it when a release ran, and prepareResources sets it directly when none was needed.
     */
    private boolean isEnableShowGameView            = false;
    /**
     * True from onServiceConnected until disconnect or onDestroy; startNotificationService sends
     * nothing while it is false.
     */
    private boolean isBoundMessenger                = false;
    /**
     * Tracks whether a shift key is held between its down and up events, so
     * InputUtil.getKeyCodeString can take shift into account when mapping key codes to text.
     */
    private boolean isPressShift                    = false;
    /**
     * Set when the resource release throws; the game view and monitor are then not shown.
     */
    private boolean isNoResources                   = false;

    private Intent              agmServiceIntent        = null;
    private ServiceConnection   mServiceConnection      = null;
    /**
     * agmServiceMessenger sends requests to the bound service, and agmClientMessenger goes along
     * as replyTo, so replies reach AGMHelperHandler.
     */
    private Messenger           agmServiceMessenger     = null;
    private Messenger           agmClientMessenger      = null;

    /**
     * Text built up from key events in dispatchKeyEvent; the full string is passed to
     * onTypeContentChanged after each change.
     */
    private String typeContent           = "";
    /**
     * Progress counters for the release loop: resFileCount is the number of entries in file.prop,
     * currentSaveFileIndex the number copied so far, and currentProgress their ratio as a whole
     * percentage.
     */
    private int    resFileCount          = 0;
    private int    currentSaveFileIndex  = 0;
    private int    currentProgress       = 0;

    /**
     * Host callbacks: onCreated fires at the end of continueCreate, and onTypeContentChanged
     * receives the whole accumulated text, not just the newest characters.
     */
    public interface OnAGMHelperListener {
        void onCreated();
        void onTypeContentChanged(String content);
    }

    private AGMHelper() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AGMHelper getInstance() {
        if (instance == null) {
            instance = new AGMHelper();
        }
        return instance;
    }

    /**
     * Entry point from the host's onCreate; apart from the task-root check and storing the handler
     * and listener, all real set-up waits for the EglsBase.init callback and then for the
     * permission chain.
     */
    public void onCreate(final Activity activity, AGMNativeHandler nativeHandler, OnAGMHelperListener listener) {
        if (activity != null) {
            // A launcher MAIN intent arriving at an activity that is not its task's root is
            // finished at once, and nothing else runs, so tapping the launcher icon again does not
            // stack a second copy on the running task.
            if (!activity.isTaskRoot()) {
                Intent intent = activity.getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    if (action.equals(Intent.ACTION_MAIN)) {
                        activity.finish();
                        return;
                    }
                }
            }
        }

        AGMTester.printDebug("AGMHelper -> onCreate()");

        EglsBase.prepare(activity);

        mAgmNativeHandler = nativeHandler;
        mOnAGMHelperListener = listener;

        if (activity == null) {
            exitGame();
        }

        if (nativeHandler == null) {
            exitGame();
        }

        if (!(activity instanceof AGMInteractionListener)) {
            exitGame();
        }

        mAudioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        // The fields filled inside onInitOK (interaction listener, service binding, client
        // messenger) stay null until this callback runs, so code that uses them must come after
        // it.
        EglsBase.init(1, new OnEglsBaseListener() {
            @Override
            public void onInitOK() {
                AGMTester.printDebug("OnEglsBaseListener -> onInitOK()");
                mAgmInteractionListener = (AGMInteractionListener) activity;

                // Bound state is tracked only through these two callbacks, which arrive
                // asynchronously after bindService returns.
                mServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        agmServiceMessenger = null;
                        isBoundMessenger = false;
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        agmServiceMessenger = new Messenger(service);
                        isBoundMessenger = true;
                    }
                };

                agmServiceIntent = new Intent(activity, AGMGameService.class);
                // BIND_AUTO_CREATE has the system create the service if it is not running; until
                // onServiceConnected fires, startNotificationService skips its send.
                activity.bindService(agmServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

                // new Handler() binds to the Looper of the thread running onInitOK, so that thread
                // must have one; replies sent to this messenger are handled there.
                agmClientMessenger = new Messenger(new AGMHelperHandler());

                // Marking the permission necessary makes onClosed send the user to the app
                // settings and exit; onActive then chains the write grant to a read request, and
                // the read grant to continueCreate.
                PermissionUtil.setNecessary(true);
                PermissionUtil.request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, true, false, mOnPermissionCallback);
            }
        });
    }

    /**
     * Immersive mode and full screen are applied again on every resume, because the system can
     * clear them while the activity is in the background.
     */
    public void onResume() {
        AGMTester.printDebug("AGMHelper -> onResume");
        if (EglsBase.gameActivity != null) {
            AGMSystem.setImmersiveSticky(EglsBase.gameActivity);
        }
        if (gameView != null) {
            gameView.setFullScreen();
        }
        if (mAgmContentObserver != null) {
            mAgmContentObserver.onResume();
        }
        if (isOnCreated) {
            gameView.onResume();
            AGMNativeHelper.nativeResume();
        }
    }

    /**
     * Unlike onResume, the native pause is not gated on isOnCreated, so it runs even before
     * continueCreate.
     */
    public void onPause() {
        AGMTester.printDebug("AGMHelper -> onPause");
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        AGMNativeHelper.nativePause();
    }

    public void onStop() {
        AGMTester.printDebug("AGMHelper -> onStop");
        if (mAgmContentObserver != null) {
            mAgmContentObserver.onStop();
        }
    }

    /**
     * The receiver field is nulled after unregistering so that the null guard in continueCreate
     * would register a fresh one; clearing the messenger state stops startNotificationService from
     * sending.
     */
    public void onDestroy() {
        AGMTester.printDebug("AGMHelper -> onDestroy");
        if (mAgmHelperReceiver != null) {
            EglsBase.gameActivity.unregisterReceiver(mAgmHelperReceiver);
            mAgmHelperReceiver = null;
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        if (mAgmContentObserver != null) {
            EglsBase.gameActivity.getContentResolver().unregisterContentObserver(mAgmContentObserver);
        }
        if (gameView != null) {
            gameView.finishRender();
        }
        isBoundMessenger = false;
        agmServiceMessenger = null;
    }

    public void onNewIntent() {
        AGMTester.printDebug("AGMHelper -> onNewIntent");
        Intent intent = EglsBase.gameActivity.getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String scriptName = data.getQuery();
            String message = data.getFragment();
            runScripts(scriptName, message);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AGMTester.printDebug("AGMHelper -> onActivityResult");
    }

    /**
     * Forwards only results for requests PermissionUtil marks as its own, so the host's other
     * permission requests are left alone.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        if (PermissionUtil.isAGMRequest()) {
            AGMTester.printDebug("AGMHelper -> onRequestPermissionsResult");
            PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * Gamepad events are always consumed, with only real gamepad buttons sent to native; back
     * either closes or calls back the floating video, or goes to native plus the "System_back_sdk"
     * script; every other key returns false for the host to handle.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AGMTester.printDebug("AGMHelper -> onKeyDown : keyCode = " + keyCode);

        if (AGMInputKeyControl.isGamePadDevice(keyCode, event)) {
            if (!isSetJoyPad) {
                AGMNativeHelper.nativeSetString("joypad", "true");
                isSetJoyPad = true;
            }
            if (KeyEvent.isGamepadButton(keyCode)) {
                AGMNativeHelper.nativeKeyDown(keyCode);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (AGMFloateMedia.getInstance().isVisibility()) {
                // A stored video callback script gets "0" and is left to close the media itself;
                // without a script the media is closed here.
                if (!FormatUtil.isEmpty(AGMBase.videoCallbackScript)) {
                    getInstance().runScripts(AGMBase.videoCallbackScript, "0");
                } else {
                    AGMFloateMedia.getInstance().close(EglsBase.gameActivity);
                }
            } else {
                AGMNativeHelper.nativeKeyDown(keyCode);
                getInstance().runScripts("System_back_sdk", "");
            }
            return true;
        }

        return false;
    }

    /**
     * Mirrors onKeyDown: gamepad and back key-ups reach native and are consumed, so each native
     * key down gets a matching key up.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AGMTester.printDebug("AGMHelper -> onKeyUp : keyCode = " + keyCode);
        if (AGMInputKeyControl.isGamePadDevice(keyCode, event)) {
            if (KeyEvent.isGamepadButton(keyCode)) {
                AGMNativeHelper.nativeKeyUp(keyCode);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AGMNativeHelper.nativeKeyUp(keyCode);
            return true;
        }

        return false;
    }

    /**
     * Builds typeContent from raw key events, with the text added on key up rather than key down;
     * returning false hands a key back to the system.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():action = " + event.getAction());
        AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():keyCode = " + event.getKeyCode());

        int keyCode = event.getKeyCode();

        // ACTION_MULTIPLE carries a whole string in getCharacters, which is appended as is; when
        // that string is null the event falls through and returns false.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            String tempContent = event.getCharacters();
            AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():tempContent = " + tempContent);
            if (tempContent != null) {
                typeContent = typeContent + tempContent;
                if (typeContent != null) {
                    if (mOnAGMHelperListener != null) {
                        mOnAGMHelperListener.onTypeContentChanged(typeContent);
                    }
                }
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Shift is consumed on both down and up, so it only changes the mapping of the next
            // keys and adds no text itself.
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                isPressShift = true;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                return true;
            }

        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                isPressShift = false;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Removes one character per delete: "abc" becomes "ab"; on an empty string nothing
                // changes and the listener is not called.
                if (typeContent.length() > 0) {
                    typeContent = typeContent.substring(0, typeContent.length() - 1);
                    AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():typeContent = " + typeContent);
                    if (typeContent != null) {
                        if (mOnAGMHelperListener != null) {
                            mOnAGMHelperListener.onTypeContentChanged(typeContent);
                        }
                    }
                }
                return true;
            }

            // Any other key up is mapped to text with the current shift state; keys that map to
            // null are not consumed.
            String inputText = InputUtil.getKeyCodeString(event, isPressShift);
            if (inputText != null) {
                typeContent = typeContent + inputText;
                if (typeContent != null) {
                    if (mOnAGMHelperListener != null) {
                        mOnAGMHelperListener.onTypeContentChanged(typeContent);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sends message what 1 only while bound, with the client messenger as replyTo so the service's
     * reply reaches AGMHelperHandler; the root prop load runs whether or not the service is bound.
     */
    public void startNotificationService(Activity activity) {
        AGMBase.loadRootResProp();
        if (isBoundMessenger) {
            Message message = Message.obtain(null, 1, 0, 0);
            message.replyTo = agmClientMessenger;
            try {
                agmServiceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The native input state is read on the calling thread and captured as a final local; the
     * reaction runs on the UI thread because it touches floating views and dialogs.
     */
    public void receiveInputState() {
        final int inputState = AGMNativeHelper.nativeGetInputState();
        if (EglsBase.gameActivity != null) {
            EglsBase.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // State 2 closes the floating input. State 3 exits either through the SDK exit
                    // command or, without it, through the "System_showExitDialog" script for most
                    // game types or the built-in dialog for TYPE_GAME_ARMED_WARRIORS.
                    if (inputState == 2) {
                        AGMFloateInput.getInstance().finish(EglsBase.gameActivity);
                    } else if (inputState == 3) {
                        if (AGMBase.gameType != AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                            if (AGMBase.isUseSDKExitMethod) {
                                onCommand(String.valueOf(AGMNativeHandler.MESSAGE_SDK_EXIT_APP));
                            } else {
                                AGMHelper.getInstance().runScripts("System_showExitDialog", "0");
                            }
                        } else {
                            if (AGMBase.isUseSDKExitMethod) {
                                onCommand(String.valueOf(AGMNativeHandler.MESSAGE_SDK_EXIT_APP));
                            } else {
                                showExitDialog();
                            }
                        }
                    }
                }
            });
        }
    }

    public void runScripts(String scriptName, String msg) {
        AGMNativeHelper.nativeRunScript(scriptName, msg);
    }

    public void requestSystemShare(AGMCommander.SystemShareCmd cmd) {
        // The image path is mapped into the external file directory before sharing, so the command
        // carries a path relative to that directory.
        AGMSystem.share(cmd.getShareContentMode(), cmd.getSystemDialogTitle(), cmd.getShareContentTitle(), cmd.getShareContentText(), FileUtil.absoluteToExternalFileDir(cmd.getShareContentImage()));
    }

    public void restartApp() {
        exitGame();
    }

    /**
     * Array layout: [0] unused, [1] callback script, [2] path (required, non-empty), [3..6] left,
     * top, width and height floats, [7..9] canSeek, canHideMedia and hasBackground. Missing floats
     * default to 0 and missing booleans to false; for example
     * {"x","cb","a.mp4","0","0","1","1","true"} allows seeking without a background.
     */
    public void playVideo(String[] videoDatas) {
        if (videoDatas != null && videoDatas.length > 2) {

            // The callback script is stored before the path check, so a call with an empty path
            // still replaces the previous callback.
            AGMBase.videoCallbackScript = videoDatas[1];
            String path = videoDatas[2];
            if (FormatUtil.isEmpty(path)) {
                return;
            }
            String videoFilePath = FileUtil.absoluteToExternalFileDir(path);
            AGMTester.printDebug("AGMHelper -> videoFilePath = " + videoFilePath);

            float rectLeft = 0.0f;
            float rectTop = 0.0f;
            float rectWidth = 0.0f;
            float rectHeight = 0.0f;

            boolean canSeek = false;
            boolean canHideMedia = false;
            boolean hasBackground = false;

            // Float.parseFloat throws on non-numeric text, while Boolean.parseBoolean yields false
            // for anything but "true" in any letter case.
            if (videoDatas.length > 3) {
                rectLeft = Float.parseFloat(videoDatas[3]);
            }

            if (videoDatas.length > 4) {
                rectTop = Float.parseFloat(videoDatas[4]);
            }

            if (videoDatas.length > 5) {
                rectWidth = Float.parseFloat(videoDatas[5]);
            }

            if (videoDatas.length > 6) {
                rectHeight = Float.parseFloat(videoDatas[6]);
            }

            if (videoDatas.length > 7) {
                canSeek = Boolean.parseBoolean(videoDatas[7]);
            }

            if (videoDatas.length > 8) {
                canHideMedia = Boolean.parseBoolean(videoDatas[8]);
            }

            if (videoDatas.length > 9) {
                hasBackground = Boolean.parseBoolean(videoDatas[9]);
            }

            AGMFloateMedia.getInstance().setOnVideoPlayListener(new OnVideoPlayListener() {
                @Override
                public void onStatus(int status) {
                    // Statuses -2 and 5 both run the callback with "0" and close the media; other
                    // statuses are ignored.
                    switch (status) {
                        case -2:
                            AGMHelper.getInstance().runScripts(AGMBase.videoCallbackScript, "0");
                            AGMFloateMedia.getInstance().close(EglsBase.gameActivity);
                            break;
                        case 5:
                            AGMHelper.getInstance().runScripts(AGMBase.videoCallbackScript, "0");
                            AGMFloateMedia.getInstance().close(EglsBase.gameActivity);
                            break;
                        default:
                            break;
                    }
                }
            });

            AGMFloateMedia.getInstance().prepare(EglsBase.gameActivity, videoFilePath, rectLeft, rectTop, rectWidth, rectHeight, canSeek, canHideMedia, hasBackground);
            AGMFloateMedia.getInstance().open(EglsBase.gameActivity);

        }
    }

    /**
     * Array layout: [1] path, [2] integer video type, [3] isLocalFile (true when absent), [4]
     * action type (0 when absent), [5..9] rect and mode, [10] callback script. Local paths are
     * mapped into the external file directory.
     */
    public void playVideoOld(String[] videoDatas) {
        if (videoDatas.length < 3) {
            return;
        }

        int videoType = Integer.parseInt(videoDatas[2]);
        boolean isLocalFile = false;

        float rectLeft = 0.0f;
        float rectTop = 0.0f;
        float rectWidth = 1.0f;
        float rectHeight = 1.0f;

        if (videoDatas.length > 3) {
            isLocalFile = Boolean.parseBoolean(videoDatas[3]);
        } else {
            isLocalFile = true;
        }

        String videoPath = videoDatas[1];

        if (isLocalFile) {
            videoPath = FileUtil.absoluteToExternalFileDir(videoPath);
        }

        int actionType = 0;
        if (videoDatas.length > 4) {
            actionType = Integer.parseInt(videoDatas[4]);
        }

        int mode = 0;

        // The rect and mode are read only when all five are present; a shorter array keeps the
        // full-size rect 0,0,1,1 and mode 0.
        if (videoDatas.length > 9) {
            rectLeft = Float.parseFloat(videoDatas[5]);
            rectTop = Float.parseFloat(videoDatas[6]);
            rectWidth = Float.parseFloat(videoDatas[7]);
            rectHeight = Float.parseFloat(videoDatas[8]);
            mode = Integer.parseInt(videoDatas[9]);
        }

        if (videoDatas.length > 10) {
            AGMBase.videoCallbackScript = videoDatas[10];
        }

        switch (mode) {
            // Activity mode passes everything to AGMVideoPlayActivity as extras, with the rect
            // sent under the scale keys.
            case AGMFloateMedia.VIDEO_MODE_ACTIVITY:
                Intent intent = new Intent(EglsBase.gameActivity, AGMVideoPlayActivity.class);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("videoType", videoType);
                intent.putExtra("isLocalFile", isLocalFile);
                intent.putExtra("actionType", actionType);
                intent.putExtra("scaleX", rectLeft);
                intent.putExtra("scaleY", rectTop);
                intent.putExtra("scaleW", rectWidth);
                intent.putExtra("scaleH", rectHeight);
                EglsBase.gameActivity.startActivity(intent);
                break;
            case AGMFloateMedia.VIDEO_MODE_FLOATE:
                // In floating mode, auto and play open the media with seeking and hiding off and a
                // background on; status 5 runs the callback but, unlike playVideo, does not close
                // the media. Skip only closes it.
                if (actionType == AGMFloateMedia.ACTION_TYPE_AUTO || actionType == AGMFloateMedia.ACTION_TYPE_PLAY) {
                    AGMFloateMedia.getInstance().setOnVideoPlayListener(new OnVideoPlayListener() {
                        @Override
                        public void onStatus(int status) {
                            switch (status) {
                                case 5:
                                    AGMHelper.getInstance().runScripts(AGMBase.videoCallbackScript, "0");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    AGMFloateMedia.getInstance().prepare(EglsBase.gameActivity, videoPath, rectLeft, rectTop, rectWidth, rectHeight, false, false, true);
                    AGMFloateMedia.getInstance().open(EglsBase.gameActivity);
                } else if (actionType == AGMFloateMedia.ACTION_TYPE_SKIP) {
                    AGMFloateMedia.getInstance().close(EglsBase.gameActivity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the command string and hands the result straight to the native handler on the calling
     * thread.
     */
    public void onCommand(final String cmd) {
        mAgmNativeHandler.handleMessage(AGMCommander.create(cmd));
    }

    public void exitGame() {
        getLibInterface().exit();
    }

    /**
     * Must run on the UI thread; the dialog can be cancelled, the first callback exits the game
     * and the second only dismisses.
     */
    public void showExitDialog() {
        String title = EglsBase.gameActivity.getString(R.string.egls_agm_text_tip);
        String talk = EglsBase.gameActivity.getString(R.string.egls_agm_talk_exitgame);
        DialogUtil.showDialog(EglsBase.gameActivity, title, talk, true, null, new OnDialogCallback() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                AGMHelper.getInstance().exitGame();
            }
        }, null, new OnDialogCallback() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Must run on the UI thread; it is reached through runOnUiThread from the waiter thread in
     * prepareResources.
     */
    public void showGameView() {
        if (mEnergySplashView != null) {
            mEnergySplashView.setVisibility(View.GONE);
            gameLayout.removeView(mEnergySplashView);
        }
        if (gameView != null) {
            gameView.setVisibility(View.VISIBLE);
        }
    }

    public AGMInteractionListener getLibInterface() {
        return mAgmInteractionListener;
    }

    public AGMNativeHandler getAGMNativeHandler() {
        return mAgmNativeHandler;
    }

    public DemoGLSurfaceView getGameView() {
        return gameView;
    }

    public AssetManager getAssetManager() {
        return EglsBase.gameActivity.getAssets();
    }

    /**
     * Stops with a dialog that exits the game when there is no storage root. On first run it also
     * needs at least EGLS_LIMIT_SIZE (default 500, kept when the meta read fails) free: with 320
     * available the dialog text ends "320.0MB" and nothing is released.
     */
    private void prepareResources() {
        if (FormatUtil.isEmpty(EglsBase.sdRootDir)) {
            String msg = EglsBase.gameActivity.getString(R.string.egls_agm_talk_nosdcard);

            showForbiddenDialog(msg);

            return;
        }

        float availableSD = DeviceUtil.getAvailableSD();
        boolean isFirstRun = AppUtil.isFirstRun(EglsBase.gameActivity);

        if (isFirstRun) {
            int eglsLimitSize = 500;
            try {
                eglsLimitSize = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_LIMIT_SIZE", 500);
            } catch(Exception e) {
            }
            if (availableSD < eglsLimitSize) {
                String msg = EglsBase.gameActivity.getString(R.string.egls_agm_talk_sdcardsmall) + availableSD + "MB";
                showForbiddenDialog(msg);
                return;
            }
        }

        // Everything below runs on the EglsBase executor, off the UI thread; dialogs are posted
        // back through showForbiddenDialog.
        EglsBase.execute(new Runnable() {
            @Override
            public void run() {
                AGMSystem.resetGamePropFile();

                try {
                    // When a release is needed, the external directory is cleaned except for the
                    // user prop, and file.prop maps each asset name to its declared size.
                    if (AGMSystem.isNeedRelease(EglsBase.gameActivity)) {
                        AGMSystem.cleanDirWithoutUserProp(EglsBase.externalFileDir);

                        InputStream fileStream = AGMHelper.getInstance().getAssetManager().open("file.prop");
                        HashMap<String, String> fileMap = new HashMap<String, String>();

                        if (fileStream != null) {
                            byte[] buffer;
                            int offset = 0;
                            // available() is taken as the whole asset length, and the loop keeps
                            // reading until the buffer is full, since one read may return fewer
                            // bytes.
                            buffer = new byte[fileStream.available()];
                            while (buffer.length - offset != 0) {
                                offset += fileStream.read(buffer, offset, buffer.length - offset);
                            }
                            fileStream.close();
                            FileUtil.loadPropData(buffer, fileMap);
                        }

                        resFileCount = fileMap.size();

                        long startTime = System.currentTimeMillis();

                        Iterator<Map.Entry<String, String>> entries = fileMap.entrySet().iterator();
                        Map.Entry<String, String> entry;

                        while (entries.hasNext()) {
                            entry = entries.next();

                            String fileName = entry.getKey();
                            // Each value must be an integer; a bad value throws and ends in the
                            // catch below, which wipes the directory.
                            int fileDeclaredSize = Integer.parseInt(entry.getValue());

                            AGMSystem.copyAssetsFileToExternalFileDir(fileName, fileDeclaredSize, 3);

                            currentSaveFileIndex ++;

                            if (currentSaveFileIndex <= resFileCount) {
                                // Percent of files copied, truncated by the int cast: the 3rd of 8
                                // files gives 37.5, stored as 37.
                                currentProgress = (int)(((float)currentSaveFileIndex / (float)resFileCount) * 100);
                                AGMTester.printDebug("AGMHelper -> prepareResources():[" + currentProgress + "%]" + "[No." + currentSaveFileIndex + "]" + "[" + fileName + "]");
                                mEnergySplashView.setProgress(currentProgress);
                            }

                        }

                        AGMTester.printDebug("AGMHelper -> prepareResources():release ressources time = " + (System.currentTimeMillis() - startTime) + "ms");

                        // A version.prop with version 1 is written after a release when the
                        // recorded version code is below 1.
                        if(AGMSystem.getSDVersionCode() < 1) {

                            HashMap<String, String> writeMap = new HashMap<String, String>();
                            writeMap.put("version", "1");

                            FileUtil.savePropFile(new File(EglsBase.externalFileDir + File.separator + "version.prop"), writeMap);
                        }

                    } else {
                        // With no release there is no splash animation to open the gate, so it is
                        // opened here directly.
                        isEnableShowGameView = true;
                    }

                    // Building and then loading the shared library must both succeed; a false
                    // result or an IOException shows the dialog, and return skips marking the
                    // library loaded.
                    try {
                        if(!AGMSystem.buildSharedLibrary()) {
                            String buildSoFailTalk = EglsBase.gameActivity.getString(R.string.egls_agm_talk_libloadfail);
                            showForbiddenDialog(buildSoFailTalk);
                            return;
                        }
                    } catch(IOException e) {
                        AGMTester.toast(EglsBase.gameActivity, "AGMERR:010");
                        e.printStackTrace();
                        showForbiddenDialog(EglsBase.gameActivity.getString(R.string.egls_agm_talk_libloadfail));
                        return;
                    }

                    try {
                        if(!AGMSystem.loadSharedLibrary()) {
                            String loadSoFailTalk = EglsBase.gameActivity.getString(R.string.egls_agm_talk_libloadfail);
                            showForbiddenDialog(loadSoFailTalk);
                            return;
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                        showForbiddenDialog(EglsBase.gameActivity.getString(R.string.egls_agm_talk_libloadfail));
                        return;
                    }

                    // The native side is marked loaded only after both library steps, and the
                    // values gathered by initNativeCache are then pushed to it.
                    AGMNativeHelper.setLoaded(true);
                    AGMNativeHelper.uploadNativeCache();

                    // Waiter thread: polls the gate every 16 ms, then on the UI thread reports
                    // init OK to the host and, unless isNoResources is set, reveals the game view
                    // and the monitor.
                    new Thread() {
                        @Override
                        public void run() {
                            while (!isEnableShowGameView) {
                                try {
                                    sleep(16);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            EglsBase.gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AGMHelper.getInstance().getLibInterface().callbackInitOK();
                                    if (isNoResources == false) {
                                        AGMHelper.getInstance().showGameView();
                                        AGMFloateMonitor.getInstance().show(EglsBase.gameActivity);
                                    }
                                }
                            });
                        }
                    }.start();

                } catch (Exception e) {
                    // Any release failure wipes the external directory and its fonts and maps
                    // folders, then sets isNoResources; the waiter thread is started as the last
                    // step of the try, so after a failure here it never runs.
                    FileUtil.deleteFileInDir(EglsBase.externalFileDir);
                    FileUtil.deleteFileInDir(EglsBase.externalFileDir + File.separator + "fonts");
                    FileUtil.deleteFileInDir(EglsBase.externalFileDir + File.separator + "maps");
                    AGMTester.toast(EglsBase.gameActivity, "AGMERR:012");
                    e.printStackTrace();
                    isNoResources = true;
                }
            }
        });
    }

    /**
     * Runs once read permission is granted. Props and base data load before initGameView and
     * initNativeCache, which read them, and initGameView must come before prepareResources because
     * the copy loop updates the splash it creates.
     */
    private void continueCreate() {
        EglsBase.loadPropFiles();
        AGMBase.init();
        AGMBase.loadPropData();
        AGMFloateMonitor.getInstance().init(EglsBase.gameActivity);

        AGMTester.printDebug("AGMHelper -> continueCreate()");
        initGameView();
        initNativeCache();
        prepareResources();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mOrientationEventListener = new OrientationEventListener(EglsBase.gameActivity) {
                @Override
                public void onOrientationChanged(int orientation) {
                    setOrientation(orientation);
                }
            };
            // The listener is enabled only when the device can detect orientation; onDestroy
            // disables it.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
        }

        // Keeps the screen on for the whole activity, and points the volume keys at the music
        // stream.
        EglsBase.gameActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EglsBase.gameActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The null guard prevents a second registration; battery and connectivity are system
        // broadcasts, the other two actions are custom.
        if (mAgmHelperReceiver == null) {
            mAgmHelperReceiver = new AGMHelperReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
            filter.addAction("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");
            EglsBase.gameActivity.registerReceiver(mAgmHelperReceiver, filter);
        }

        // When a message arrives with the same what value that is given as the observer's third
        // argument, the operation callback script gets "0|" plus the media data, or "0|null" when
        // the message carries no media.
        mAgmContentObserver = new AGMContentObserver(EglsBase.gameActivity, new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1029) {
                    String result = message.obj != null ? ((AGMMedia)message.obj).getData() : "null";
                    String callParam = "0|" + result;
                    AGMHelper.getInstance().runScripts(AGMBase.operationCallbackScript, callParam);
                }
            }
        }, 1029);

        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Watches the external images collection without descendants; onResume and onStop forward
        // to the observer, and onDestroy unregisters it.
        EglsBase.gameActivity.getContentResolver().registerContentObserver(imageUri, false, mAgmContentObserver);

        // The listener's onCreated runs before isOnCreated is set, so an onResume triggered from
        // inside it does not yet resume the view.
        if (mOnAGMHelperListener != null) {
            mOnAGMHelperListener.onCreated();
        }

        isOnCreated = true;
    }

    /**
     * Adds a full-screen FrameLayout to the activity root holding the GL view (the UpFour subclass
     * from Ice Cream Sandwich on) and, when needed, the splash on top.
     */
    private void initGameView() {
        gameLayout = new FrameLayout(EglsBase.gameActivity);
        ViewUtil.getRoot(EglsBase.gameActivity).addView(gameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            gameView = new DemoGLSurfaceViewUpFour(EglsBase.gameActivity);
        } else {
            gameView = new DemoGLSurfaceView(EglsBase.gameActivity);
        }

        gameView.setFocusable(true);
        gameView.setFocusableInTouchMode(true);
        gameView.setFullScreen();
        gameView.setKeepScreenOn(true);

        // The GL view starts GONE so that only the splash is seen until showGameView runs.
        gameView.setVisibility(View.GONE);

        gameLayout.addView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        AGMBase.bgImageId = R.drawable.load_bg;

        mEnergySplashView = new EnergySplashView(EglsBase.gameActivity);
        mEnergySplashView.setBackgroundResource(AGMBase.bgImageId);
        mEnergySplashView.setOnAnimFinishListener(new AnimView.OnAnimFinishListener() {
            @Override
            public void onFinished() {
                // The finished animation opens the gate on the UI thread, and the waiter thread in
                // prepareResources then proceeds.
                EglsBase.gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isEnableShowGameView = true;
                    }
                });
            }
        });

        // The splash is added only when a release is needed; prepareResources checks the same
        // condition, and the two answers must match, because with a release pending the splash
        // animation is the only thing that opens the gate.
        if (AGMSystem.isNeedRelease(EglsBase.gameActivity)) {
            gameLayout.addView(mEnergySplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }

        AGMFloateInput.getInstance().init(EglsBase.gameActivity);
        AGMFloateMedia.getInstance().init(EglsBase.gameActivity);
    }

    /**
     * Gathers device and app values as string entries keyed by name; they reach the native side
     * later through uploadNativeCache. Any exception stops the remaining entries.
     */
    private void initNativeCache() {
        try {
            if (AGMBase.isEnablePrintLog) {
                AGMNativeHelper.setNativeCache("log", "true");
            }
            AGMNativeHelper.setNativeCache("macAddress", AGMSystem.getFreeAccount());
            AGMNativeHelper.setNativeCache("platform", "");
            AGMNativeHelper.setNativeCache("platformDevice", EglsBase.deviceModel);
            AGMNativeHelper.setNativeCache("platformVersion", EglsBase.deviceVersion);
            AGMNativeHelper.setNativeCache("uid", AppUtil.getUniqueNumber());
            AGMNativeHelper.setNativeCache("wifi", AGMSystem.getWifiStateStr(EglsBase.gameActivity));
            AGMNativeHelper.setNativeCache("path", EglsBase.externalFileDir);
            AGMNativeHelper.setNativeCache("serial", "" + Build.SERIAL);
            AGMNativeHelper.setNativeCache("sdkVersion", EglsBase.sdkVersion);
            AGMNativeHelper.setNativeCache("eglsAppId", EglsBase.eglsAppId);
            AGMNativeHelper.setNativeCache("platformTotalMemory", "" + EglsBase.deviceTotalRAM);
            AGMNativeHelper.setNativeCache("platformAvailableMemory", "" + EglsBase.deviceAvailableRAM);
            AGMNativeHelper.setNativeCache("platformCPU", EglsBase.deviceCoreModel);
            AGMNativeHelper.setNativeCache("platformCPUMaxFreq", "" + EglsBase.deviceCPUMaxFreq);
            AGMNativeHelper.setNativeCache("platformCoreNum", "" + EglsBase.deviceCoreNum);
            AGMNativeHelper.setNativeCache("platformGPUMaxFreq", "" + EglsBase.deviceGPUMaxFreq);
            AGMNativeHelper.setNativeCache("platformVirtualBarSize", "" + EglsBase.deviceVirtualBarSize);
            AGMNativeHelper.setNativeCache("platformIsRoot", "" + AGMSystem.isRootSystem());
            String localeStr = Locale.getDefault().toString();
            AGMNativeHelper.setNativeCache("platformLocale", localeStr);

            // Stores the position in AGMGameLocale.values() whose text equals the default locale
            // string; for "en_US" the index of the value printing as "en_US" is used, and when
            // none matches the key is not set.
            for (int i = 0; i < AGMBase.AGMGameLocale.values().length; i ++) {
                if (localeStr.equals(AGMBase.AGMGameLocale.values()[i].toString())) {
                    AGMNativeHelper.setNativeCache("defaultLanguageIndex", "" + i);
                    break;
                }
            }

            AGMNativeHelper.setNativeCache("platformIsEmulator", "" + AGMSystem.isEmulator());

            // Logging is on when isEnablePrintLog is set, otherwise when the user prop turns it
            // on, otherwise when EGLS_DEBUG_MODE is 1; if none applies it is off, both for
            // AGMTester and for the native "log" entry.
            if (AGMBase.isEnablePrintLog) {
                AGMTester.setPrint(true);
                AGMNativeHelper.setNativeCache("log", "true");
            } else {
                AGMPropUser user = AGMPropUser.Create();
                if (user.isLogPrintOpen()) {
                    AGMTester.setPrint(true);
                    AGMNativeHelper.setNativeCache("log", "true");
                } else {
                    int debugMode = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_DEBUG_MODE", 0);
                    if (debugMode == 1) {
                        AGMTester.printDebug("debugMode enable log");
                        AGMTester.setPrint(true);
                        AGMNativeHelper.setNativeCache("log", "true");
                    } else {
                        AGMTester.printDebug("disable log");
                        AGMTester.setPrint(false);
                        AGMNativeHelper.setNativeCache("log", "false");
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // Flips between landscape and reverse landscape as the device is turned over
    private void setOrientation(int orientation) {
        boolean isCloseRotation = false;
        try {
            isCloseRotation = AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("EGLS_IS_CLOSE_ROTATION", false);
        } catch (Exception e) {
        }
        // Rotation stays on when EGLS_IS_CLOSE_ROTATION is false or cannot be read, and the meta
        // value is read again on every sensor callback. A reading of 90 while in landscape
        // switches to reverse landscape, 270 switches back, and 180 changes nothing; the gaps
        // between the two bands keep it from flipping back and forth.
        if (!isCloseRotation) {
            if (EglsBase.gameActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (orientation >= 70 && orientation <= 110) {
                    EglsBase.gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else if (EglsBase.gameActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                if (orientation >= 250 && orientation <= 290) {
                    EglsBase.gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

    /**
     * Posted to the UI thread because it is called from the background executor; the dialog cannot
     * be cancelled, and dismissing it marks the native side unloaded and exits.
     */
    private void showForbiddenDialog(final String message) {
        final String title = EglsBase.gameActivity.getString(R.string.egls_agm_text_tip);
        EglsBase.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(EglsBase.gameActivity, title, message, false, null, new OnDialogCallback() {
                    @Override
                    public void dialogCallBack(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AGMNativeHelper.setLoaded(false);
                        exitGame();
                    }
                });
            }
        });
    }

    /**
     * onContinue asks for the same permission again; onClosed exits through the app settings page
     * only while the request is still marked necessary.
     */
    private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback() {
        @Override
        public void onContinue(Activity activity, String permission) {
            PermissionUtil.request(activity, permission, true, false, mOnPermissionCallback);
        }

        @Override
        public void onClosed(Activity activity, String permission, boolean foreverFlag) {
            if (PermissionUtil.isNecessary()) {
                AppUtil.openAppDetailSetting(activity);
                exitGame();
            }
        }

        @Override
        public void onActive(Activity activity, String permission) {
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, true, false, mOnPermissionCallback);
            } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The necessary flag is cleared before continuing, so a later refusal seen by
                // onClosed no longer forces an exit.
                PermissionUtil.setNecessary(false);
                continueCreate();
            }
        }
    };

    /**
     * Static, so it keeps no reference to the helper; what 2 replies are only logged from their
     * "responseResult" entry, and other messages go to the default handling.
     */
    private static class AGMHelperHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    String responseResult = message.getData().getString("responseResult", "");
                    AGMTester.printDebug("AGMHelperHandler -> handleMessage():responseResult = " + responseResult);
                    break;
                default :
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Registered in continueCreate for battery, connectivity, display and gyroscope events, each
     * forwarded to the native side or to a floating helper.
     */
    private class AGMHelperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int batteryLevel = -1;
                // Battery percent is level*100/scale, for example 45 of 50 gives 90; a missing
                // level or a zero scale leaves -1.
                if (level >= 0 && scale > 0) {
                    batteryLevel = (level * 100) / scale;
                }
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // While charging the native entry reads "charging" instead of the number, and the
                // cache is uploaded on every battery broadcast.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    AGMNativeHelper.setNativeCache("batteryState", "charging");
                } else {
                    AGMNativeHelper.setNativeCache("batteryState", "" + batteryLevel);
                }
                AGMNativeHelper.uploadNativeCache();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onCommand(String.valueOf(AGMNativeHandler.MESSAGE_NET_CONN_CHANGE));
            } else if (action.equals("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED")) {
                // Sizes missing from the broadcast default to 0 before the floating input is
                // reset.
                int windowRootWidth = intent.getIntExtra("windowRootWidth", 0);
                int windowRootHeight = intent.getIntExtra("windowRootHeight", 0);
                int windowDisplayWidth = intent.getIntExtra("windowDisplayWidth", 0);
                int windowDisplayHeight = intent.getIntExtra("windowDisplayHeight", 0);
                AGMFloateInput.getInstance().reset(windowRootWidth, windowRootHeight, windowDisplayWidth, windowDisplayHeight);
            } else if (action.equals("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE")) {
                float angularVelocityX = intent.getFloatExtra("angularVelocityX", 0.0f);
                float angularVelocityY = intent.getFloatExtra("angularVelocityY", 0.0f);
                float angularVelocityZ = intent.getFloatExtra("angularVelocityZ", 0.0f);
                AGMNativeHelper.nativeSetGyro(angularVelocityX, angularVelocityY, angularVelocityZ);
            }
        }
    }

}
