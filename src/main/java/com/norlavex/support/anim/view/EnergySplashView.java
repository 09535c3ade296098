/*
 * Draws a progress bar and a percentage near the bottom edge, sized in dp from the display
 * density. setProgress stores a clamped value and asks for a redraw, and onDraw reads that value
 * once per frame. Reaching 100 calls the base finish, which tells the listener a single time.
 */
package com.norlavex.support.anim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Splash shown while the game's resources are released: a progress bar and the percent text near
 * the bottom, over the view's background. setProgress may be called from any thread; at 100 the
 * finish listener is told.
 */
public class EnergySplashView extends AnimView {
    private volatile int progress = 0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public EnergySplashView(Context context) {
        super(context);
        init(context);
    }

    public EnergySplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // Half-transparent black track under the filled part.
        trackPaint.setColor(0x80000000);
        barPaint.setColor(Color.rgb(0x4C, 0xC3, 0xFF));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    /**
     * Progress in percent (0..100, clamped).
     */
    public void setProgress(int percent) {
        // Out-of-range input is clamped: 150 becomes 100 and finishes, and -5 becomes 0.
        progress = Math.max(0, Math.min(100, percent));
        // postInvalidate rather than invalidate, because callers may be off the UI thread.
        postInvalidate();
        if (progress >= 100) {
            finish();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Copied once, so the bar and the text show the same value within one frame.
        int current = progress;

        float barHeight = 6 * density;
        float left = width * 0.1f;
        float right = width * 0.9f;
        float bottom = height - 40 * density;
        float top = bottom - barHeight;

        canvas.drawRect(left, top, right, bottom, trackPaint);
        // Fill width follows the percentage: on a 1000 px wide view the track runs from 100 to
        // 900, so 25 percent fills up to 300.
        canvas.drawRect(left, top, left + (right - left) * current / 100f, bottom, barPaint);
        canvas.drawText(current + "%", width / 2f, top - 8 * density, textPaint);
    }
}
