/*
 * Holds the ball's pixel size, icon and gravity in public fields that FloatBallManager reads
 * directly.
 */
package com.zenvetro.sdk.floatball.floatball;

import android.graphics.drawable.Drawable;

/**
 * 悬浮球配置: size in pixels, icon and the edge the ball snaps to.
 */
public class FloatBallCfg {
    public int mSize;
    public Drawable mIcon;
    public Gravity mGravity;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
    }

    /**
     * 自动吸附方式: the screen edge (left or right) and the start height (top, center, bottom).
     */
    public enum Gravity {
        /**
         * Only the names are read: a LEFT prefix picks the left edge, a TOP or BOTTOM suffix picks
         * the start height, and anything else starts centred.
         */
        LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM,
        RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
    }
}
