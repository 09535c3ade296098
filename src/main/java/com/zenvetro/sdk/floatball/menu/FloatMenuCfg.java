/*
 * Plain holder of the menu's minimum width and item side; FloatBallManager reads both fields
 * directly.
 */
package com.zenvetro.sdk.floatball.menu;

/**
 * 菜单配置: menu width and the side of the square items, in pixels.
 */
public class FloatMenuCfg {
    public int mSize;
    public int mItemSize;

    public FloatMenuCfg(int size, int itemSize) {
        mSize = size;
        mItemSize = itemSize;
    }
}
