/*
 * A FrameLayout that, once moving is enabled, consumes its touches and moves itself by the
 * finger's movement in screen coordinates. A drag only starts after the finger passes the system
 * touch slop, so the small jitter of a tap does not shift the view. isMoving() exposes the drag
 * state to other code, and turning movement off ends any drag in progress.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout floating over the game. With setEnableMove(true) it can be dragged with a finger;
 * otherwise it stays where it was placed.
 */
public class EglsFloateLayout extends FrameLayout {
    private boolean enableMove = false;
    private boolean moving = false;
    private float lastRawX, lastRawY;
    private int touchSlop;

    public EglsFloateLayout(Context context) {
        super(context);
        setup(context);
    }

    public EglsFloateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public EglsFloateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        // Scaled to the screen density, so the drag threshold is about the same physical distance
        // on every device.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableMove(boolean enableMove) {
        this.enableMove = enableMove;
        if (!enableMove) {
            moving = false;
        }
    }

    /**
     * True while a drag is going on (the finger has moved past the touch slop).
     */
    public boolean isMoving() {
        return moving;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableMove) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                // Each axis is tested against the slop on its own: with a slop of 8 px, a move of
                // 9 px right and 0 px down starts the drag.
                if (!moving && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moving = true;
                }
                if (moving) {
                    // follow the finger
                    setX(getX() + dx);
                    setY(getY() + dy);
                    // The reference point only advances while dragging, so before the drag starts
                    // dx and dy keep growing from the down point until one of them passes the
                    // slop.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = false;
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, including the DOWN, so the later MOVE and UP
        // events are delivered here.
        return true;
    }
}
