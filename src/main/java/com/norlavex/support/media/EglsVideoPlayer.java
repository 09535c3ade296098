/*
 * Builds its child views once, in the constructor. The VideoView fills the frame, with the
 * play/pause text centred over it and the skip text in the top end corner. VideoView's completion
 * and error callbacks and the skip click all report through notifyStatus, so the listener sees 5
 * both for a natural end and for a skip. onMeasure shrinks the player to a fraction of the space
 * its parent offers.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlavex.support.interfaces.OnVideoPlayListener;

import java.io.File;

/**
 * Video player: a VideoView with a centre play/pause control and a skip control. Playback starts
 * with setVideoUri(); the listener gets 5 when the video ends or is skipped and -2 on an error.
 */
public class EglsVideoPlayer extends FrameLayout {
    /**
     * Skip reports the same code as the natural end, so listeners can't tell them apart.
     */
    private static final int STATUS_FINISHED = 5;
    private static final int STATUS_ERROR = -2;

    private float scaleWidth = 1.0f;
    private float scaleHeight = 1.0f;

    private VideoView videoView;
    private TextView centerController;
    private TextView skipButton;
    private OnVideoPlayListener onVideoPlayListener;

    public EglsVideoPlayer(Context context) {
        this(context, 1.0f, 1.0f, true);
    }

    /**
     * @param scaleWidth    fraction of the width offered by the parent that the player takes
     * @param scaleHeight   fraction of the height offered by the parent that the player takes
     * @param hasBackground true: black behind the video (letterbox); false: transparent
     */
    public EglsVideoPlayer(Context context, float scaleWidth, float scaleHeight, boolean hasBackground) {
        super(context);
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        // The frame's background shows wherever the video does not cover it.
        setBackgroundColor(hasBackground ? Color.BLACK : Color.TRANSPARENT);
        initViews(context);
    }

    private void initViews(Context context) {
        // Added first, so it is drawn under the two controls, since FrameLayout draws children in
        // the order they were added.
        videoView = new VideoView(context);
        addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Starts as Pause, since setVideoUri starts playback at once.
        centerController = makeControl(context, "Pause");
        addView(centerController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        skipButton = makeControl(context, "Skip");
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        int margin = dp(context, 12);
        skipParams.setMargins(margin, margin, margin, margin);
        addView(skipButton, skipParams);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyStatus(STATUS_FINISHED);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyStatus(STATUS_ERROR);
                // Returning true marks the error as handled, so VideoView does not go on to its
                // own error handling.
                return true;
            }
        });

        centerController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows the action the next click will take, not the current state.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    centerController.setText("Play");
                } else {
                    videoView.start();
                    centerController.setText("Pause");
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the listener is told, so the video is already halted
                // when the listener reacts.
                videoView.stopPlayback();
                notifyStatus(STATUS_FINISHED);
            }
        });
    }

    /**
     * Sets the video and starts it. A plain path (no scheme) is taken as a local file.
     */
    public void setVideoUri(Uri uri) {
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(uri.toString()));
        }
        videoView.setVideoURI(uri);
        videoView.start();
        // The label is reset in case the previous video was left paused.
        centerController.setText("Pause");
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        this.onVideoPlayListener = listener;
    }

    public void setCenterControllerVisibility(int visibility) {
        centerController.setVisibility(visibility);
    }

    public void setSkipVisibility(int visibility) {
        skipButton.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the scaled part of the size the parent offers, e.g. 1920 * 0.5 = 960.
        int width = (int) (getDefaultSize(0, widthMeasureSpec) * scaleWidth);
        // getDefaultSize returns the offered size for AT_MOST and EXACTLY specs but 0 for
        // UNSPECIFIED, so inside an unbounded parent the player measures to 0.
        int height = (int) (getDefaultSize(0, heightMeasureSpec) * scaleHeight);
        // Both specs are EXACTLY, so the VideoView and the controls are measured against the
        // scaled size rather than the full one.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void notifyStatus(int status) {
        // read when the event fires: the listener may be set after setVideoUri()
        OnVideoPlayListener listener = onVideoPlayListener;
        if (listener != null) {
            listener.onStatus(status);
        }
    }

    private TextView makeControl(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Half-transparent black behind the label.
        textView.setBackgroundColor(0x80000000);
        int padding = dp(context, 8);
        // Horizontal padding is twice the vertical: 16 dp across and 8 dp up and down.
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setClickable(true);
        return textView;
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 12 dp at density 1.33 is 15.96, which gives 16 after adding
        // 0.5, where truncation alone would give 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
