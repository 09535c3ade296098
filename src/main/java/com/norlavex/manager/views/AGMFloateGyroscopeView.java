/*
 * Shows a fixed, non-draggable image layer that is maxDistance pixels larger than the game display
 * on every side and stays centred over it. init sizes both the image and this layout from
 * EglsBase's game display dimensions. onMeasure re-centres the view on every measure pass, which
 * gives it a negative offset so the extra margin hangs past each edge. Every touch is consumed,
 * and moves are still passed to the base layout's isMoving.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlavex.agm.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.views.EglsFloateLayout;

public class AGMFloateGyroscopeView extends EglsFloateLayout {

    private int displayWidth;
    private int displayHeight;
    private int maxDistance = 80;
    private ImageView imageView;

    public AGMFloateGyroscopeView(Context context) {
        super(context);
        init(context);
    }

    public AGMFloateGyroscopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public AGMFloateGyroscopeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns true for every event, so views beneath never get the touch; on move it also calls
     * isMoving from the base layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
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
        displayWidth = getMeasuredWidth();
        displayHeight = getMeasuredHeight();
        // When the measured width matches the layout width, the default maxDistance of 80 gives x
        // = (W - (W + 160)) / 2 = -80, so the image overhangs 80 px on each side; y works the same
        // way.
        setX((EglsBase.gameDisplayWidth-displayWidth)/2);
        setY((EglsBase.gameDisplayHeight-displayHeight)/2);
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * maxDistance is set before init runs and nothing here changes it, so this always returns 80.
     */
    public int getMaxDistance() {
        return maxDistance;
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        // The image is 2*maxDistance wider and taller than the game display, matching the layout
        // size set below.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(EglsBase.gameDisplayWidth+maxDistance*2,EglsBase.gameDisplayHeight+maxDistance*2 ));
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setImageResource(R.drawable.egls_gs);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);
        setLayoutParams(getParams());
        setEnableMove(false);
    }

    private FrameLayout.LayoutParams getParams(){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(EglsBase.gameDisplayWidth+maxDistance*2,EglsBase.gameDisplayHeight+maxDistance*2);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        return lp;
    }
}
