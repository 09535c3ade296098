/*
 * Keeps a ball view and an optional menu bar as two windows added through WindowManager. Showing
 * flags guard every add and remove so each window is added or removed only once. The constructor
 * places the ball according to its gravity; addMenuItem collects items, and buildMenu must then
 * turn them into icons before a tap can open the menu. BallTouchListener changes mBallParams
 * directly while dragging and pushes it to WindowManager, and openMenu reads the same params to
 * sit beside the ball. show() first checks the overlay permission through the IFloatBallPermission
 * hook when one is set.
 */
package com.zenvetro.sdk.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvetro.sdk.floatball.floatball.FloatBallCfg;
import com.zenvetro.sdk.floatball.menu.FloatMenuCfg;
import com.zenvetro.sdk.floatball.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球: a ball in an overlay window that snaps to its gravity's screen edge and can be dragged.
 * A tap opens or closes the menu, a row of the items' icons in a second overlay window beside the
 * ball; tapping an item runs its action.
 */
public class FloatBallManager {
    private final Context mContext;
    private final WindowManager mWindowManager;
    private final FloatBallCfg mBallCfg;
    private final FloatMenuCfg mMenuCfg;
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    /**
     * Optional; when it is null, show() adds the window without any permission check.
     */
    private IFloatBallPermission mPermission;
    /** the permission is asked once, so returning from the settings screen does not ask again */
    private boolean mPermissionAsked;

    private final ImageView mBall;
    private final WindowManager.LayoutParams mBallParams;
    private LinearLayout mMenu;
    private WindowManager.LayoutParams mMenuParams;
    private boolean mBallShowing;
    private boolean mMenuShowing;

    /**
     * 悬浮窗权限回调
     */
    public interface IFloatBallPermission {
        /** asks for the permission; true when the request was handled */
        boolean onRequestFloatBallPermission();

        boolean hasFloatBallPermission(Context context);

        void requestFloatBallPermission(Activity activity);
    }

    /** A ball without a menu. */
    public FloatBallManager(Context context, FloatBallCfg ballCfg) {
        this(context, ballCfg, null);
    }

    public FloatBallManager(Context context, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mBallCfg = ballCfg;
        mMenuCfg = menuCfg;

        mBall = new ImageView(context);
        mBall.setImageDrawable(ballCfg.mIcon);
        mBall.setOnTouchListener(new BallTouchListener());
        // Base params come from FloatBallUtil; width, height, x and y are then overwritten here.
        mBallParams = FloatBallUtil.getLayoutParams(context);
        mBallParams.width = ballCfg.mSize;
        mBallParams.height = ballCfg.mSize;
        Point screen = screenSize();
        // Placement depends on the gravity's name: a LEFT name puts x at 0 and any other puts it
        // at the right edge. For example, RIGHT_CENTER on a 1080x1920 screen with a 120 px ball
        // gives x = 960 and y = (1920 - 120) / 2 = 900.
        mBallParams.x = edgeX(screen);
        String gravity = ballCfg.mGravity.name();
        if (gravity.endsWith("TOP")) {
            mBallParams.y = 0;
        } else if (gravity.endsWith("BOTTOM")) {
            mBallParams.y = screen.y - ballCfg.mSize;
        } else {
            mBallParams.y = (screen.y - ballCfg.mSize) / 2;
        }

        if (menuCfg != null) {
            mMenu = new LinearLayout(context);
            mMenu.setOrientation(LinearLayout.HORIZONTAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC000000);
            // A corner radius of half the item size rounds the ends of a bar that is one item
            // tall.
            bg.setCornerRadius(menuCfg.mItemSize / 2f);
            mMenu.setBackground(bg);
            mMenuParams = FloatBallUtil.getLayoutParams(context);
            // Only the height is fixed here; buildMenu sets the width once it knows the item
            // count.
            mMenuParams.height = menuCfg.mItemSize;
        }
    }

    public void setPermission(IFloatBallPermission permission) {
        mPermission = permission;
    }

    /**
     * Shows the ball. Without the overlay permission it asks for it instead (once).
     */
    public void show() {
        // Without the permission the ball is not added, and the request hook runs at most once per
        // manager. A later show() after the permission is granted adds the ball.
        if (mPermission != null && !mPermission.hasFloatBallPermission(mContext)) {
            if (!mPermissionAsked) {
                mPermissionAsked = true;
                mPermission.onRequestFloatBallPermission();
            }
            return;
        }
        if (mBallShowing) {
            return;
        }
        mWindowManager.addView(mBall, mBallParams);
        mBallShowing = true;
    }

    public void hide() {
        // The menu is removed first so it is never left on screen without its ball.
        closeMenu();
        if (mBallShowing) {
            mWindowManager.removeView(mBall);
            mBallShowing = false;
        }
    }

    public FloatBallManager addMenuItem(MenuItem item) {
        mMenuItems.add(item);
        return this;
    }

    public int getMenuItemSize() {
        return mMenuItems.size();
    }

    /**
     * Puts the added items' icons into the menu, in the order they were added.
     */
    public void buildMenu() {
        if (mMenu == null) {
            return;
        }
        // The menu is rebuilt from scratch, so calling buildMenu again after adding more items
        // does not duplicate icons.
        mMenu.removeAllViews();
        for (final MenuItem item : mMenuItems) {
            ImageView icon = new ImageView(mContext);
            icon.setImageDrawable(item.mDrawable);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.action();
                }
            });
            // Width 0 with weight 1 shares the bar's width equally among the icons.
            mMenu.addView(icon, new LinearLayout.LayoutParams(0, mMenuCfg.mItemSize, 1f));
        }
        // The bar is at least mMenuCfg.mSize wide and grows by one item width per item. With 100
        // px items and mSize 300, five items give 500 and two items give 300.
        mMenuParams.width = Math.max(mMenuCfg.mSize, mMenuItems.size() * mMenuCfg.mItemSize);
    }

    /**
     * Opens the menu beside the ball, on the side away from the screen edge.
     */
    private void openMenu() {
        // Nothing opens without a menu, while it is already open, or before buildMenu has added
        // icons.
        if (mMenu == null || mMenuShowing || mMenu.getChildCount() == 0) {
            return;
        }
        boolean left = mBallCfg.mGravity.name().startsWith("LEFT");
        // For a LEFT ball the bar starts at the ball's right side; otherwise it ends at the ball's
        // left side. For example, a ball at x 960 with a 500 px bar puts the bar at x 460.
        mMenuParams.x = left ? mBallParams.x + mBallCfg.mSize : mBallParams.x - mMenuParams.width;
        // Centres the bar vertically on the ball: a 120 px ball at y 900 with 100 px items gives y
        // 910.
        mMenuParams.y = mBallParams.y + (mBallCfg.mSize - mMenuCfg.mItemSize) / 2;
        mWindowManager.addView(mMenu, mMenuParams);
        mMenuShowing = true;
    }

    public void closeMenu() {
        if (mMenuShowing) {
            mWindowManager.removeView(mMenu);
            mMenuShowing = false;
        }
    }

    private Point screenSize() {
        Point size = new Point();
        // Read again on every call, so snapping uses the current display size rather than the size
        // at construction.
        mWindowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /** x of the ball against its gravity's edge */
    private int edgeX(Point screen) {
        return mBallCfg.mGravity.name().startsWith("LEFT") ? 0 : screen.x - mBallCfg.mSize;
    }

    /**
     * A drag moves the ball and snaps it back to its edge on release, keeping the height inside
     * the screen; a tap toggles the menu.
     */
    private class BallTouchListener implements View.OnTouchListener {
        /**
         * Works because the constructor creates this listener only after mContext has been
         * assigned.
         */
        private final int mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        private float mDownX, mDownY;
        /**
         * The ball's position at the down event; moves are applied as offsets from it rather than
         * step by step.
         */
        private int mStartX, mStartY;
        private boolean mDragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = mBallParams.x;
                    mStartY = mBallParams.y;
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    // The distance from the down point, not from the last move, decides when a
                    // drag starts. The menu closes as soon as the ball starts moving, because it
                    // would no longer sit beside the ball.
                    if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                        mDragging = true;
                        closeMenu();
                    }
                    // The ball's params are only pushed to WindowManager while its window is
                    // added.
                    if (mDragging && mBallShowing) {
                        mBallParams.x = mStartX + (int) dx;
                        mBallParams.y = mStartY + (int) dy;
                        mWindowManager.updateViewLayout(mBall, mBallParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDragging) {
                        Point screen = screenSize();
                        mBallParams.x = edgeX(screen);
                        // On release, x snaps back to the gravity's edge whatever side the finger
                        // ended on, and y is clamped. With a 120 px ball on a 1920 px screen, y
                        // -40 becomes 0 and y 1900 becomes 1800.
                        mBallParams.y = Math.max(0, Math.min(mBallParams.y, screen.y - mBallCfg.mSize));
                        if (mBallShowing) {
                            mWindowManager.updateViewLayout(mBall, mBallParams);
                        }
                    } else if (mMenuShowing) {
                        closeMenu();
                    } else {
                        openMenu();
                    }
                    break;
            }
            // Every event is consumed, so the ImageView's own touch handling never runs.
            return true;
        }
    }
}
