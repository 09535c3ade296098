/*
 * Receives commands from the native game side and turns them into Android actions: SDK calls,
 * intents, permission checks, vibration, input boxes and network-state updates. Each command
 * carries a numeric id and a string argument array. handleMessage switches on the id. Most SDK
 * cases post a Runnable to the game activity's UI thread, which hands a typed payload from the
 * command to the lib interface; other cases act inline. Results return by two routes: runScripts
 * names a script callback and passes it a string, and AGMNativeHelper either sends a direct result
 * or fills a cache that is then uploaded. The permission flow keeps its callback script name and
 * permission code in instance fields between the request and the asynchronous OnPermissionCallback
 * reply.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlavex.manager.bean.AGMAudioRecorder;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.PermissionUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * c++的native处理放在这里
 *
 */

public class AGMNativeHandler {


    /**
     * One recorder per handler instance; MESSAGE_START_RECORD and MESSAGE_STOP_RECORD both act on
     * this same object, so a stop always reaches the recorder that the matching start used.
     */
    private AGMAudioRecorder mAudioRecoder = new AGMAudioRecorder();
    //当前检查的权限编号
    private int permissionCode = 0 ;
    /**
     * Together with permissionCode above, this holds the state of the permission check in
     * progress, written by MESSAGE_CHECK_DEVICE_PERMISSION and read later by the callback. There
     * is only one slot, so a second check issued before the first one answers overwrites both
     * fields, and both replies then go to the newer script with the newer code.
     */
    private String callbackScriptName = "";


    /**
     * Shared by every permission request this handler makes. Its three methods either retry the
     * request or report the outcome to the stored script as "code|flag", for example "2|true" when
     * permission code 2 becomes active.
     */
    private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback() {
        @Override
        public void onContinue(Activity activity, String permission) {
            // Requests the same permission again and passes this same callback, so the eventual
            // close or activation still lands in onClosed or onActive below.
            PermissionUtil.request(EglsBase.gameActivity, permission, true, false, mOnPermissionCallback);
        }

        @Override
        public void onClosed(Activity activity, String permission, boolean foreverFlag) {
            // A closed dialog reports false whatever foreverFlag says; the script gets only the
            // code and the boolean, for example "2|false".
            AGMHelper.getInstance().runScripts(callbackScriptName,permissionCode+"|"+false);
        }

        @Override
        public void onActive(Activity activity, String permission) {
            // Reports success with the code saved when the check began, not with anything derived
            // from the permission argument.
            AGMHelper.getInstance().runScripts(callbackScriptName,permissionCode+"|"+true);
        }
    };



    /**
     * Command ids matched by handleMessage. Every id used as a case label below must be distinct,
     * because a duplicate case label will not compile. Declaration order does not matter; 1029 is
     * declared before 1028, for example.
     */
    public static final  int MESSAGE_SDK_LOGIN = 1001;     // 登录
    public static final  int MESSAGE_SDK_LOGOUT = 1002;    // 登出
    public static final  int MESSAGE_SDK_USER_CENTER =1003;// 用户中心
    public static final  int MESSAGE_SDK_CHANGE_ACCOUNT = 1004; // 切换账号
    public static final  int MESSAGE_SDK_SET_TOOLBOX= 1005;// 设置悬浮
    public static final  int MESSAGE_SDK_PAYMENT= 1006;// 支付
    public static final  int MESSAGE_SDK_CUSTOMER_SERVICE= 1007;// 客服
    public static final  int MESSAGE_SDK_ENTER_GAME_DATA= 1011;// 用户数据上传（登录游戏）
    public static final  int MESSAGE_SDK_CREATE_ROLE_DATA= 1012;// 创建角色
    public static final  int MESSAGE_SDK_LOGOUT_DATA= 1013;// 登出游戏
    public static final  int MESSAGE_SDK_EXIT_GAME_DATA= 1014;// 退出游戏
    public static final  int MESSAGE_SDK_ROLE_LEVEL_UP_DATA= 1015;// 角色升级
    public static final  int MESSAGE_SDK_PLAYER_SELECT_SERVER_DATA= 1016;// 角色选服
    public static final  int MESSAGE_SDK_VIP_LEVEL_UP_DATA= 1017;// VIP升级
    public static final  int MESSAGE_SDK_BEGINNER_MISSION_STATUS= 1018;// 新手奖励
    public static final  int MESSAGE_SDK_START_APP= 1021;// 开启app
    public static final  int MESSAGE_SDK_LOGIN_SUCCEED= 1022;// 登录成功
    public static final  int MESSAGE_SDK_REGISTER_SUCCEED= 1023;// 注册成功
    public static final  int MESSAGE_SDK_EXIT_APP= 1024;// 退出APP
    public static final  int MESSAGE_SDK_BACK_LOGIN= 1026;// 返回登录
    public static final  int MESSAGE_SDK_SAVE_SCREENSHOTS= 1029;// 保存截图
    public static final  int MESSAGE_SDK_SHARE= 1028;// 分享
    public static final  int MESSAGE_REQUEST_WECHAT_SHARE= 1031;// 微信分享
    public static final  int MESSAGE_REQUEST_WEIBO_SHARE= 1032;// 微博分享
    public static final  int MESSAGE_REQUEST_QQ_SHARE= 1033;// QQ分享
    public static final  int MESSAGE_REQUEST_FACEBOOK_SHARE= 1034;// Facebook分享
    public static final  int MESSAGE_REQUEST_LINE_SHARE= 1035;// Line分享
    public static final  int MESSAGE_REQUEST_NAVERCAFE_SHARE= 1036;// NaverCafe分享
    public static final  int MESSAGE_GET_RUNNING_APP_INFO= 1041;// 获取运行中的App信息
    public static final  int MESSAGE_GET_INSTALLED_APP_INFO= 1042;// 获取安装包列表信息
    public static final  int MESSAGE_GET_APK_LABEL_NAME= 1043;// 获取应用名称

    public static final  int MESSAGE_GET_AGM_DATA = 2001;// 获取Android 平台数据
    public static final  int MESSAGE_HTTPS_GET_DATA = 2002;// 使用https方式请求数据

    public static final  int MESSAGE_GET_INIT_DATA = 2007;// 获取初始化数据
    public static final  int MESSAGE_SET_GYRO= 2010;// 设置陀螺仪
    public static final  int MESSAGE_ADD_LOCAL_NOTIFY = 5501;// add localnotifitions
    public static final  int MESSAGE_REMOVE_LOCAL_NOTIFY = 5502;// remove local notifitions


    /**
     * Ids that appear here without a matching case below fall to the default branch, which only
     * logs the id.
     */
    public static final  int MESSAGE_EXIT = 99;
    public static final  int MESSAGE_RESTART_APK = 98;
    public static final  int MESSAGE_GET_CODE_VERSION = 102;
    public static final  int MESSAGE_GET_PLATFORM = 103;
    public static final  int MESSAGE_GET_RES_PATH = 104;
    public static final  int MESSAGE_SHOW_MESSAGE = 105;
    public static final  int MESSAGE_PLAY_SOUND_BIG = 106;
    public static final  int MESSAGE_PLAY_SOUND = 107;
    public static final  int MESSAGE_STOP_SOUND = 108;
    public static final  int MESSAGE_STOP_ALL_SOUND = 109;
    public static final  int MESSAGE_SET_LANGUAGE = 110; //语言
    public static final  int MESSAGE_SHOW_INPUT = 300;
    public static final  int MESSAGE_CLOSE_INPUT = 301;
    public static final  int MESSAGE_SHOW_ECODE_INPUT = 303;
    public static final  int MESSAGE_NOTIFY_OPEN = 55;
    public static final  int MESSAGE_NOTIFY_CLOSE = 56;
    public static final  int MESSAGE_OPEN_URL = 100; //打开浏览器
    public static final  int MESSAGE_UPDATEAPK = 101;
    public static final  int MESSAGE_VIDEO_PLAY_OLD = 150;    // 播放视频
    public static final  int MESSAGE_VIDEO_PLAY = 153;    // 播放视频
    public static final  int MESSAGE_GETMEMORYTHREAD = 121;// 获取系统的的内存情况
    public static final  int MESSAGE_VIBRATE_OLD = 120;    // 震动
    public static final  int MESSAGE_VIBRATE = 142;    // 新的震动
    public static final  int MESSAGE_SYS_SHARE = 2006; // 跳起系统分享
    public static final  int MESSAGE_MAKE_PHONE_CALL = 151;    // 拨打电话
    public static final  int MESSAGE_OPEN_EMAIL_APP = 152;    // 打开邮件
    public static final  int MESSAGE_START_RECORD = 140;    // 开始录音
    public static final  int MESSAGE_STOP_RECORD = 141;    // 停止录音
    public static final  int MESSAGE_CHECK_DEVICE_PERMISSION = 160;    // 检查并询问权限

    public static final  int MESSAGE_NET_CONN_CHANGE = 3969;// 获取网络状态

    /**
     * Dispatches one command by its id; argument index 0 is the id itself, and arguments start at
     * index 1. The outer try catches only what is thrown synchronously, such as parse or index
     * errors in inline cases. Work posted with runOnUiThread runs after this method returns, so
     * exceptions inside those Runnables are outside this catch. The Runnables capture agmCmd and
     * call its getters only when they run.
     */
    public void handleMessage(AGMCommander.AGMCommand agmCmd) {
        try {
            switch (agmCmd.getCommandId()) {
                case MESSAGE_EXIT: {

                    AGMHelper.getInstance().getLibInterface().exit();
                    break;
                }
                case MESSAGE_RESTART_APK: {
                    AGMHelper.getInstance().restartApp();
                    break;
                }
                case MESSAGE_OPEN_URL: {
                    // Requires at least the URL at index 1. An optional boolean at index 2 asks
                    // for URL decoding; a missing index, or any text other than "true" ignoring
                    // case, leaves the URL as given.
                    if (agmCmd.getCommandArray().length < 2) break; //参数不足
                    String urlAddress = agmCmd.getCommandArray()[1];
                    boolean utfEncode = false;
                    if (agmCmd.getCommandArray().length >= 3) {
                        utfEncode = Boolean.parseBoolean(agmCmd.getCommandArray()[2]);
                    }
                    // URLDecoder turns %XX escapes and '+' into characters, so "a%20b+c" becomes
                    // "a b c". A malformed escape throws an exception, which the outer catch
                    // swallows, and then no URL is opened.
                    if (utfEncode) {
                        urlAddress = URLDecoder.decode(urlAddress,"UTF-8");
                    }
                    AGMSystem.openURL(urlAddress);
                    break;
                }
                // The SDK cases from here down share one shape: post to the UI thread, then
                // forward the typed payload from the command's matching getter to the lib
                // interface method of the same purpose.
                case MESSAGE_SDK_LOGIN: {
                    // 登录
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogin(agmCmd.getLoginCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_LOGOUT: {
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogout(agmCmd.getLogoutCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_USER_CENTER: {
                    //用户中心
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkUserCenter(agmCmd.getUserCenterCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_CHANGE_ACCOUNT: {
                    // 切换账号
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkChangeAccount(agmCmd.getSwitchAccountCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_SET_TOOLBOX: {
                    // 设置工具盒
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkSetToolBox(agmCmd.getSetFloatViewCmd());
                        }
                    });
                    break;
                }

                case MESSAGE_SDK_PAYMENT: {
                    //支付
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkPayment(agmCmd.getPurchaseCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_CUSTOMER_SERVICE: {
                    // 客服
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkCustomerService(agmCmd.getCustomerServiceCmd());
                        }
                    });
                    break;
                }
                // This case and the next three forward the raw argument array rather than a typed
                // payload, so the receiving methods parse positions themselves.
                case MESSAGE_SDK_START_APP:
                    //开启app
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AGMHelper.getInstance().getLibInterface().sdkStartApp(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_SDK_LOGIN_SUCCEED: {
                    /**
                     * 授权成功
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkAuthSuccess(agmCmd.getCommandArray());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_REGISTER_SUCCEED: {
                    /**
                     * 授权失败
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkAuthFailed(agmCmd.getCommandArray());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_BACK_LOGIN: {
                    /**
                     * 返回登录界面
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkBackLogin(agmCmd.getCommandArray());
                        }
                    });
                    break;
                }

                case MESSAGE_ADD_LOCAL_NOTIFY: {
                    break;
                }
                case MESSAGE_REMOVE_LOCAL_NOTIFY: {
                    break;
                }
                case MESSAGE_UPDATEAPK: {
                    // The package path or address for the update is taken from index 1; with fewer
                    // arguments the case does nothing.
                    if (agmCmd.getCommandArray().length < 2) break;//缺少参数
                    AGMSystem.updateApk(agmCmd.getCommandArray()[1]);

                    break;
                }
                // The number at index 1 is only checked for emptiness before use. ACTION_DIAL
                // opens the dialer with the number filled in and waits for the user rather than
                // placing the call. A failure to start the activity is caught and printed here, so
                // it does not reach the outer catch.
                case MESSAGE_MAKE_PHONE_CALL: {
                    //拨打电话
                    String phone = agmCmd.getCommandArray()[1];
                    if (!TextUtils.isEmpty(phone)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phone));
                            EglsBase.gameActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case MESSAGE_OPEN_EMAIL_APP: {
                    //打开email
                    String addressee = URLDecoder.decode(agmCmd.getCommandArray()[2], "UTF-8");
                    String subject = "";
                    // The recipient is read from index 2 and URL-decoded. The subject is optional
                    // at index 3 and is passed through without decoding. If there are 3 arguments
                    // or fewer, or the subject is empty, an empty subject is sent.
                    if (agmCmd.getCommandSize() > 3) {
                        subject = agmCmd.getCommandArray()[3];
                        if (TextUtils.isEmpty(subject)) {
                            subject = "";
                        }
                    }
                    // An empty decoded address skips the intent entirely. ACTION_SENDTO with a
                    // mailto: URI lets only apps that handle mail answer it.
                    if (!TextUtils.isEmpty(addressee)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + addressee));
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);//主题
                            EglsBase.gameActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case MESSAGE_CHECK_DEVICE_PERMISSION: {
                    //检查权限
                    callbackScriptName = agmCmd.getCommandArray()[1];
                    // Arguments: index 1 is the callback script, index 2 is an index into
                    // AGMBase.scriptPermissonName, and index 3 is the auto-request flag. A code
                    // outside that array's range throws before anything is requested, and the
                    // outer catch absorbs it, so the script gets no reply.
                    permissionCode = Integer.parseInt(agmCmd.getCommandArray()[2]) ;
                    String permissionName = AGMBase.scriptPermissonName[permissionCode];
                    boolean isAuto = Boolean.parseBoolean(agmCmd.getCommandArray()[3]) ;
                    // When the flag is true, the answer arrives later through
                    // mOnPermissionCallback, using the fields set just above. When it is false,
                    // the current grant state is sent at once, for example "3|false" for code 3
                    // not granted.
                    if(isAuto){
                        //直接去申请权限
                        PermissionUtil.request(EglsBase.gameActivity,permissionName,true,false,mOnPermissionCallback);
                    }else {
                        //只返回当前授权状态
                        AGMHelper.getInstance().runScripts(callbackScriptName,permissionCode+"|"+(PermissionUtil.check(EglsBase.gameActivity, permissionName) == PackageManager.PERMISSION_GRANTED));
                    }
                    break;
                }
                case MESSAGE_GET_INSTALLED_APP_INFO: {
                    //获取安装包列表信息
                    String installedPackets = AGMSystem.getInstalledAppInfo(EglsBase.gameActivity, true);
                    // The callback script name is at index 1. Without it, the app list is still
                    // built but sent nowhere. The regex "\\s*" strips every whitespace character,
                    // so "a b\n c" is sent as "abc".
                    if (agmCmd.getCommandArray() != null && agmCmd.getCommandArray().length > 1) {
                        AGMHelper.getInstance().runScripts(agmCmd.getCommandArray()[1],""+installedPackets.replaceAll("\\s*",""));
                    }
                    break;
                }
                case MESSAGE_GET_RUNNING_APP_INFO: {
                    String runningApkName = AGMSystem.getRunningAppInfo(EglsBase.gameActivity);
                    // Both branches send the whitespace-stripped name to the script at index 1
                    // when it is given. They differ only in the fallback script name, which
                    // depends on AGMBase.gameType.
                    if(AGMBase.gameType==AGMBase.TYPE_GAME_ARMED_WARRIORS){

                        if (agmCmd.getCommandArray() != null && agmCmd.getCommandArray().length > 1) {
                            AGMHelper.getInstance().runScripts(agmCmd.getCommandArray()[1],""+runningApkName.replaceAll("\\s*",""));
                        } else {
                            AGMHelper.getInstance().runScripts("game_getRunningApkName",""+runningApkName.replaceAll("\\s*",""));
                        }

                    }else {
                        if (agmCmd.getCommandArray() != null && agmCmd.getCommandArray().length > 1) {
                            AGMHelper.getInstance().runScripts(agmCmd.getCommandArray()[1],""+runningApkName.replaceAll("\\s*",""));
                        } else {
                            AGMHelper.getInstance().runScripts("Platform_getRunningAppCallBack",runningApkName.replaceAll("\\s*",""));
                        }

                    }

                    break;
                }
                case MESSAGE_GET_APK_LABEL_NAME: {
                    // Needs the callback at index 1 and a package name at index 2. The reply joins
                    // them as "package@label" and then removes whitespace, so a label "My Game"
                    // arrives as "MyGame". That means a label cannot be split back at its spaces.
                    if (agmCmd.getCommandArray() != null && agmCmd.getCommandArray().length > 2) {
                        String labelName = AGMSystem.getInstalledAppLabel(EglsBase.gameActivity, agmCmd.getCommandArray()[2]);
                        String infoString = agmCmd.getCommandArray()[2] + "@" + labelName;
                        AGMHelper.getInstance().runScripts(agmCmd.getCommandArray()[1],""+infoString.replaceAll("\\s*",""));
                    }
                    break;
                }
               case MESSAGE_VIDEO_PLAY_OLD: {
                   EglsBase.gameActivity.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           AGMHelper.getInstance().playVideoOld(agmCmd.getCommandArray());
                       }
                   });
                   break;
               }
               case MESSAGE_VIDEO_PLAY: {
                   EglsBase.gameActivity.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           AGMHelper.getInstance().playVideo(agmCmd.getCommandArray());
                       }
                   });
                   break;
               }
                case MESSAGE_GETMEMORYTHREAD:{
                    break;
                }
                case MESSAGE_START_RECORD: {
                    // Start and stop work on the shared recorder field and take no arguments from
                    // the command.
                    mAudioRecoder.start();
                    break;
                }
                case MESSAGE_STOP_RECORD: {
                    mAudioRecoder.stop();
                    break;
                }
                case MESSAGE_VIBRATE: {
                    // Both vibration modes need at least 4 elements: the id, a type, and two
                    // values. Any other type value is ignored.
                    if (agmCmd.getCommandArray().length > 3) {
                        int type = Integer.parseInt(agmCmd.getCommandArray()[1]);
                        //静态震动
                        if (type == 0) {
                            // Type 0 is a single pulse: index 2 is the duration in milliseconds
                            // and index 3 is the amplitude, both parsed as int.
                            int milliseconds = Integer.parseInt(agmCmd.getCommandArray()[2]);
                            int amplitude = Integer.parseInt(agmCmd.getCommandArray()[3]);
                            AppUtil.vibrate(milliseconds, amplitude);
                        } else if (type == 1) {
                            // 参数以"|"分隔：时长列表、振幅列表、可选的重复索引
                            String delayString = agmCmd.getCommandArray()[2];
                            // Type 1 takes "|"-separated lists. For example, index 2 "0|200|100"
                            // becomes delays [0,200,100] and index 3 "0|255|0" becomes amplitudes
                            // [0,255,0]. Any non-numeric entry throws and cancels the whole
                            // vibration.
                            String[] delaySs = delayString.split("\\|");
                            long[] delays = new long[delaySs.length];
                            for (int i = 0; i < delays.length; i++) {
                                delays[i] = Long.parseLong(delaySs[i]);
                            }
                            String amplitudeString = agmCmd.getCommandArray()[3];
                            String[] amplitudeSs = amplitudeString.split("\\|");
                            int[] amplitudes = new int[amplitudeSs.length];
                            for (int i = 0; i < amplitudes.length; i++) {
                                amplitudes[i] = Integer.parseInt(amplitudeSs[i]);
                            }
                            // The repeat value defaults to -1 and is overwritten only when a fifth
                            // element exists at index 4.
                            int repeat = -1;
                            if (agmCmd.getCommandArray().length > 4) {
                                repeat = Integer.parseInt(agmCmd.getCommandArray()[4]);
                            }
                            AppUtil.vibrate(delays, amplitudes, repeat);
                        }
                    }
                    break;
                }
                case MESSAGE_SET_GYRO: {
                    // Index 1 is parsed with Boolean.parseBoolean, so anything but "true"
                    // (ignoring case) stops the sensor events.
                    boolean isStart = Boolean.parseBoolean(agmCmd.getCommandArray()[1]);
                    if (isStart) {
                        EglsBase.startSensorEvent();
                    } else {
                        EglsBase.stopSensorEvent();
                    }
                    break;
                }
                case MESSAGE_GET_AGM_DATA: {
                    // The three values are read from the app's metadata bundle, defaulting to 3, 0
                    // and 0 when a key is missing. With no keys set, the script receives "3@0@0",
                    // in the order lib version, login mode, pay mode.
                    Bundle appInfo = AppUtil.getAppMeta(EglsBase.gameActivity);
                    int libVersion = appInfo.getInt("lib_version", 3);
                    int loginMode = appInfo.getInt("login_mode", 0);
                    int payMode = appInfo.getInt("pay_mode", 0);
                    AGMHelper.getInstance().runScripts("integration_lib_set",libVersion + "@" + loginMode + "@" + payMode);

                    break;
                }
                case MESSAGE_GET_INIT_DATA: {
                    break;
                }
                case MESSAGE_GET_RES_PATH: {
                    // Answers through nativeSendResult instead of a script, and always appends the
                    // file separator so the native side can concatenate file names directly.
                    AGMNativeHelper.nativeSendResult(EglsBase.externalFileDir+ File.separator);
                    break;
                }
                    case MESSAGE_SHOW_INPUT:
                    // The last three elements are fixed: a title part, then x, then y. Every
                    // element between index 1 and that title part is joined in front of it with
                    // "@". For example, ["300","Name","hint","10","20"] gives the title
                    // "Name@hint" at x 10 and y 20. With exactly 4 elements, the title is index 1
                    // alone.
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String title = "";
                            for (int i = 0; i < agmCmd.getCommandArray().length - 4; i++) {
                                title += agmCmd.getCommandArray()[1 + i] + "@";
                            }
                            title += agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 3];

                            int x = Integer.parseInt(agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 2]);
                            int y = Integer.parseInt(agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 1]);

                            AGMFloateInput.getInstance().open(EglsBase.gameActivity,title, x, y);
                        }
                    });
                    break;
                case MESSAGE_CLOSE_INPUT: {
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMFloateInput.getInstance().close(EglsBase.gameActivity);
                        }
                    });
                    break;
                }
                case MESSAGE_SHOW_ECODE_INPUT: {

                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Unlike MESSAGE_SHOW_INPUT, this variant uses fixed positions: a
                            // URL-decoded title at index 1, then x and y at 2 and 3. Fewer than 4
                            // elements only prints an error.
                            if (agmCmd.getCommandArray().length >= 4) {
                                String title = "";
                                try {
                                    // If decoding fails with an unsupported-encoding error, the
                                    // title stays "" and the input still opens at x and y.
                                    title = URLDecoder.decode(agmCmd.getCommandArray()[1], "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                int x = Integer.parseInt(agmCmd.getCommandArray()[2]);
                                int y = Integer.parseInt(agmCmd.getCommandArray()[3]);

                                AGMFloateInput.getInstance().open(EglsBase.gameActivity,title, x, y);
                            } else {
                                System.out.println("show input error");
                            }


                        }
                    });


                    break;
                }
                case MESSAGE_NOTIFY_OPEN: {

                    break;
                }
                case MESSAGE_NOTIFY_CLOSE: {

                    break;
                }
                case MESSAGE_NET_CONN_CHANGE: {

                    ConnectivityManager manager = (ConnectivityManager)EglsBase.gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // All three flags are cleared first, so a network type that is neither wifi
                    // nor mobile leaves them all false. That state is then reported as "none"
                    // below.
                    AGMBase.STATUS_CONNECTION = false;
                    AGMBase.STATUS_WIFI = false;
                    AGMBase.STATUS_MOBILE = false;
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when no network is active, which is the
                    // only path taken with no network.
                    if (activeNetwork == null) { // no network
                        AGMBase.STATUS_CONNECTION = false;
                        AGMBase.STATUS_WIFI = false;
                        AGMBase.STATUS_MOBILE = false;

                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        // connected to wifi
                        AGMBase.STATUS_CONNECTION = true;
                        AGMBase.STATUS_WIFI = true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // connected to the mobile provider's data plan
                        AGMBase.STATUS_CONNECTION = true;
                        AGMBase.STATUS_MOBILE = true;
                    }
                    AGMTester.printDebug("STATUS_CONNECTION : " + AGMBase.STATUS_CONNECTION);
                    AGMTester.printDebug("STATUS_WIFI : " + AGMBase.STATUS_WIFI);
                    AGMTester.printDebug("STATUS_MOBILE : " + AGMBase.STATUS_MOBILE);

                    // Each branch writes both the "netState" and "wifi" cache keys before the
                    // upload. The result is one of three pairs: wifi/true, mobile/false, or
                    // none/false.
                    if (AGMBase.STATUS_CONNECTION) {
                        if (AGMBase.STATUS_WIFI) {
                            AGMNativeHelper.setNativeCache("netState", "wifi");
                            AGMNativeHelper.setNativeCache("wifi", "true");
                        } else {
                            if (AGMBase.STATUS_MOBILE) {
                                AGMNativeHelper.setNativeCache("netState", "mobile");
                                AGMNativeHelper.setNativeCache("wifi", "false");
                            }
                        }
                    } else {
                        AGMNativeHelper.setNativeCache("netState", "none");
                        AGMNativeHelper.setNativeCache("wifi", "false");
                    }
                    // Sends the cache written just above to the native side. The cache entries
                    // must be set before this call, or the old values are uploaded.
                    AGMNativeHelper.uploadNativeCache();
                    // The lib interface is told of the change only after the native cache is
                    // updated. It also gets the raw arguments, not the computed state.
                    AGMHelper.getInstance().getLibInterface().netConnChange(agmCmd.getCommandArray());
                    break;
                }
                case MESSAGE_SDK_ENTER_GAME_DATA: {
                    /**
                     * 用户数据上传
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkEnterGameData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_CREATE_ROLE_DATA: {
                    /**
                     * 创建角色
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkCreateRoleData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_LOGOUT_DATA: {
                    /**
                     * 登出
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogoutData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_EXIT_GAME_DATA: {
                    /**
                     * 退出游戏
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkExitGameData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_SDK_ROLE_LEVEL_UP_DATA: {
                    /**
                     * 角色升级
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkRoleLevelUpData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });

                    break;
                }
                case MESSAGE_SDK_PLAYER_SELECT_SERVER_DATA: {
                    /**
                     * 角色选服
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkPlayerSelectServerData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });

                    break;
                }
                case MESSAGE_SDK_VIP_LEVEL_UP_DATA: {
                    /**
                     * VIP升级
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkVipLevelUpData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });

                    break;
                }
                case MESSAGE_SDK_BEGINNER_MISSION_STATUS: {
                    /**
                     * 新手奖励接口
                     */
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkBeginnerMissionStatus(agmCmd.getBeginnerMissionStatusCmd());
                        }
                    });

                    break;
                }
                case MESSAGE_HTTPS_GET_DATA: {

                    break;
                }
                // The six share cases that follow all pass the same getShareCmd payload; only the
                // lib interface method differs.
                case MESSAGE_REQUEST_WECHAT_SHARE :
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkWeChatShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_WEIBO_SHARE:{
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkWeiBoShare(agmCmd.getShareCmd());
                        }
                    });

                    break;
                }
                case MESSAGE_REQUEST_QQ_SHARE:{
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkQQShare(agmCmd.getShareCmd());
                        }
                    });

                    break;
                }
                case MESSAGE_REQUEST_FACEBOOK_SHARE:{
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkFacebookShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                }
                case MESSAGE_REQUEST_LINE_SHARE:{
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLINEShare(agmCmd.getShareCmd());
                        }
                    });

                    break;
                }
                case MESSAGE_REQUEST_NAVERCAFE_SHARE:{
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkNaverCafeShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                }

                case MESSAGE_SDK_EXIT_APP: {

                    // When the SDK exit method is in use, the whole exit is handed to the lib
                    // interface. The return then leaves handleMessage, which has the same effect
                    // as break because nothing follows the switch.
                    if(AGMBase.isUseSDKExitMethod){
                        EglsBase.gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AGMHelper.getInstance().getLibInterface().sdkExitApp(agmCmd.getCommandArray());
                            }
                        });
                        return;
                    }
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The script name at index 2 is stored in AGMBase.exitScript and stays
                            // there. A later exit command with 2 or fewer elements reuses the
                            // previously stored script.
                            if (agmCmd.getCommandArray().length > 2) {
                                AGMBase.exitScript = agmCmd.getCommandArray()[2];
                            }
                            // An empty stored name is normalised to "" and nothing runs. Otherwise
                            // the exit script is called with the argument "0".
                            if (FormatUtil.isEmpty(AGMBase.exitScript)) {
                                AGMBase.exitScript = "";
                            } else {
                                AGMHelper.getInstance().runScripts(AGMBase.exitScript, "0");
                            }

                        }
                    });
                    break;
                }
                case MESSAGE_SDK_SAVE_SCREENSHOTS: {
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The image path at index 1 is passed to ImageUtil.saveGallery; a
                            // false return is only logged, and nothing is reported back to the
                            // script.
                            String path = agmCmd.getCommandArray()[1];
                            if (path != null) {
                                if (!ImageUtil.saveGallery(path)) {
                                    AGMTester.printDebug("保存截图失败!!!");
                                }
                            }
                        }
                    });

                    break;
                }
                case MESSAGE_SDK_SHARE: {

                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkShare(agmCmd.getSDKShareCmd());
                        }
                    });


                    break;
                }
                case MESSAGE_SYS_SHARE: {
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Goes through AGMHelper rather than the lib interface, and uses the
                            // separate getSystemShareCmd payload, unlike MESSAGE_SDK_SHARE above.
                            AGMHelper.getInstance().requestSystemShare(agmCmd.getSystemShareCmd());
                        }
                    });

                    break;
                }
                // Unknown ids are logged and otherwise ignored, so sending a new command id before
                // adding a case for it has no effect.
                default:
                    AGMTester.printDebug("other commandId:"+agmCmd.getCommandId());
                    break;

            }
        }catch (Exception e){
                // Prints the exception and drops the command; nothing is reported back to the
                // native side or to any script.
                e.printStackTrace();
        }
    }

}
