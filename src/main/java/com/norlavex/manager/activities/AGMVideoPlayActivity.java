/*
 * Plays one video named by the launching intent, inside a player view sized and placed as
 * fractions of the game display. onCreate reads the extras and builds the layout, then hands the
 * URI to the player. It closes the activity if that step throws or if the player later reports
 * status 5. An orientation listener flips between landscape and reverse landscape while system
 * auto-rotate is on, and onDestroy disables it.
 */
package com.norlavex.manager.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlavex.manager.components.AGMTester;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;

public class AGMVideoPlayActivity extends Activity implements View.OnClickListener, OnVideoPlayListener {

    private EglsVideoPlayer mEglsVideoPlayer = null;
    private RelativeLayout mRelativeLayout = null;
    private OrientationEventListener mOrientationEventListener = null;

    private String videoPath = "";
    /**
     * Fractions of EglsBase.gameDisplayWidth and gameDisplayHeight: X and Y give the top-left
     * offset, W and H the size; initData's defaults 0, 0, 1, 1 make the player fill the display
     * from its corner.
     */
    private float scaleX = 0f;
    private float scaleY = 0f;
    private float scaleW = 0f;
    private float scaleH = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGMTester.printDebug("AGMVideoPlayActivity -> onCreate()");
        initData();
        initViews();
        // With no videoPath extra, getStringExtra returns null and Uri.parse throws
        // NullPointerException, which is caught here and closes the activity.
        try {
            playVideo();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AGMTester.printDebug("AGMVideoPlayActivity -> onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AGMTester.printDebug("AGMVideoPlayActivity -> onPause()");
        overridePendingTransition(0, 0);//隐藏播放页面切换动画效果
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AGMTester.printDebug("AGMVideoPlayActivity -> onDestroy()");
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStatus(int status) {
        AGMTester.printDebug("AGMVideoPlayActivity -> onStatus():statusCode = " + status);
        // Only code 5 ends playback here; every other status is just logged.
        if (status == 5) {
            finish();
        }
    }

    private void playVideo() {
        final Uri uri = Uri.parse(videoPath);
        if (uri != null) {
            mEglsVideoPlayer.setVideoUri(uri);
            mEglsVideoPlayer.setOnVideoPlayListener(this);
        } else {
            finish();
        }
    }

    private void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
        scaleX = getIntent().getFloatExtra("scaleX", 0);
        scaleY = getIntent().getFloatExtra("scaleY", 0);
        scaleW = getIntent().getFloatExtra("scaleW", 1);
        scaleH = getIntent().getFloatExtra("scaleH", 1);
    }

    private void initViews() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setLayoutParams(layoutParams);

        mEglsVideoPlayer = new EglsVideoPlayer(this);
        // Sizes truncate to int. With a 1920x1080 display, scaleW = scaleH = 0.5 and scaleX =
        // scaleY = 0.25, the player is 960x540 with left and top margins of 480 and 270, which
        // centres it.
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams((int) (EglsBase.gameDisplayWidth * scaleW),
                (int) (EglsBase.gameDisplayHeight * scaleH));
        playerParams.setMargins((int) (EglsBase.gameDisplayWidth * scaleX), (int) (EglsBase.gameDisplayHeight * scaleY), 0, 0);
        mEglsVideoPlayer.setLayoutParams(playerParams);
        mRelativeLayout.addView(mEglsVideoPlayer);
        setContentView(mRelativeLayout);
        setOrientation();
    }

    /**
     * 根据设备方向在横屏与反向横屏之间切换
     */
    private void setOrientation() {
        // REVERSE_LANDSCAPE needs API 9, so older devices get no listener and keep whatever
        // orientation is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }
        mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                getOrientationRequest(orientation);
            }
        };
        // Without an orientation sensor the listener is never enabled and the requested
        // orientation is never changed here.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    private void getOrientationRequest(int orientation) {
        // An ACCELEROMETER_ROTATION of 0 means the user turned auto-rotate off, so the screen is
        // left as it is.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            return;
        }

        // Only a requested LANDSCAPE or REVERSE_LANDSCAPE is ever flipped; any other requested
        // orientation falls through unchanged. Example: in LANDSCAPE a reading of 90 (inside 70 to
        // 110) switches to REVERSE_LANDSCAPE, which then holds until a reading between 250 and
        // 290; readings outside both windows change nothing.
        switch (getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                if (orientation >= 70 && orientation <= 110) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;

            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                if (orientation >= 250 && orientation <= 290) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }

}
