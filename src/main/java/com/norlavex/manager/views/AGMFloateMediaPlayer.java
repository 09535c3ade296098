/*
 * Hosts an EglsVideoPlayer in a black, non-draggable floating layout that sizes itself as a
 * fraction of the space its parent offers. The scale factors passed to the constructor are kept
 * here for onMeasure and also handed to the player. The source and listener setters skip the call
 * when the player is null, while the two visibility setters call the player directly. Every touch
 * is consumed, and moves are passed to the base layout's isMoving.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;
import com.norlavex.support.views.EglsFloateLayout;

public class AGMFloateMediaPlayer extends EglsFloateLayout {
    private EglsVideoPlayer mEglsVideoPlayer;
    private int width, height;
    private float scaleW = 1.0f, scaleH = 1.0f;

    public AGMFloateMediaPlayer(Context context, float scaleWidth, float scaleHeight, boolean hasBackground) {
        super(context);
        this.scaleW = scaleWidth;
        this.scaleH = scaleHeight;
        setLayoutParams(getParams());
        mEglsVideoPlayer = new EglsVideoPlayer(context, scaleWidth, scaleHeight, hasBackground);
        addView(mEglsVideoPlayer);
        setBackgroundColor(Color.BLACK);
        setEnableMove(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so touches never reach views beneath the player.
        super.onTouchEvent(event);
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    isMoving();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With 0 as the wanted size, getDefaultSize returns the spec size for EXACTLY and AT_MOST
        // and 0 for UNSPECIFIED. For example, a 1920 px spec with scaleW 0.5 gives 960, and the
        // cast truncates any fraction.
        width = (int) (getDefaultSize(0, widthMeasureSpec) * scaleW);
        height = (int) (getDefaultSize(0, heightMeasureSpec) * scaleH);
        // Replaces the size recorded by super.onMeasure, whose children were measured against the
        // unscaled spec.
        setMeasuredDimension(width, height);
    }

    /**
     * 设置视频资源
     */
    public void setVideoUri(Uri uri) {
        if (mEglsVideoPlayer != null) {
            mEglsVideoPlayer.setVideoUri(uri);
        }
    }

    /**
     * 设置视频资源
     */
    public void setVideoPath(String path) {
        if (mEglsVideoPlayer != null) {
            // Goes through setVideoUri, so the player receives the path as a parsed Uri.
            setVideoUri(Uri.parse(path));
        }
    }

    public void setCenterControllerVisibility(int visibility) {
        mEglsVideoPlayer.setCenterControllerVisibility(visibility);
    }

    public void setSkipVisibility(int visibility) {
        mEglsVideoPlayer.setSkipVisibility(visibility);
    }


    /**
     * 设置播放监听
     */
    public void setOnVideoPlayListener(OnVideoPlayListener onVideoPlayListener) {
        if (mEglsVideoPlayer != null) {
            mEglsVideoPlayer.setOnVideoPlayListener(onVideoPlayListener);
        }
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.TOP;
        return lp;
    }
}
