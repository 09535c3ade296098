/*
 * Base for menu entries: FloatBallManager shows mDrawable as an icon in the menu bar and calls
 * action() when that icon is tapped.
 */
package com.zenvetro.sdk.floatball.menu;

import android.graphics.drawable.Drawable;

/**
 * 悬浮球菜单项: an icon and the action run when it is tapped; mUrl and mBrowser are for items that
 * open a link.
 */
public abstract class MenuItem {
    public Drawable mDrawable;
    protected String mUrl;
    protected String mBrowser;

    public MenuItem(Drawable drawable) {
        mDrawable = drawable;
    }

    public MenuItem(Drawable drawable, String url, String browser) {
        mDrawable = drawable;
        mUrl = url;
        mBrowser = browser;
    }

    /**
     * Called from the icon's click listener, so it runs on the UI thread.
     */
    public abstract void action();
}
