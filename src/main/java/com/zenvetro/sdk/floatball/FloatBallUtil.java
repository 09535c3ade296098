package com.zenvetro.sdk.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

/**
 * 浮窗工具类
 */
public class FloatBallUtil {
    /**
     * 是否在单个activity中
     */
    public static boolean inSingleActivity = false;

    /**
     * Defaults to a non-focusable window that leaves key input with the app.
     */
    public static LayoutParams getLayoutParams(Context context) {
        return getLayoutParams(context, false);
    }

    /**
     * NOT_TOUCH_MODAL passes touches outside the view to windows behind it; passing focusable=true
     * clears NOT_FOCUSABLE so the view can take key input.
     */
    public static LayoutParams getLayoutParams(Context context, boolean focusable) {
        LayoutParams mFloatViewParams = new LayoutParams();
        mFloatViewParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                LayoutParams.FLAG_NOT_FOCUSABLE;

        if (focusable) {
            mFloatViewParams.flags &= ~LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // An Activity context gets an in-app window with no overlay permission; any other context,
        // null included, needs a system window type chosen by API level. API 26 and above must use
        // APPLICATION_OVERLAY, and Xiaomi devices on 19–24 get PHONE instead of TOAST.
        if (context != null && context instanceof Activity) {
            mFloatViewParams.type = LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT < 19) {
            mFloatViewParams.type = LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT < 25) {
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                mFloatViewParams.type = LayoutParams.TYPE_PHONE;
            } else {
                mFloatViewParams.type = LayoutParams.TYPE_TOAST;
            }
        } else if (Build.VERSION.SDK_INT < 26) {
            mFloatViewParams.type = LayoutParams.TYPE_PHONE;
        } else {
            mFloatViewParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // RGBA_8888 keeps translucent pixels of the ball.
        mFloatViewParams.format = PixelFormat.RGBA_8888;
        mFloatViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        mFloatViewParams.width = LayoutParams.WRAP_CONTENT;
        mFloatViewParams.height = LayoutParams.WRAP_CONTENT;
        return mFloatViewParams;
    }

    /**
     * A zero-sized, non-focusable window with the same type rules, minus the Xiaomi case.
     */
    public static LayoutParams getStatusBarLayoutParams(Context context) {
        LayoutParams mStatusBarLayoutParams = new LayoutParams();

        mStatusBarLayoutParams.width = 0;
        mStatusBarLayoutParams.height = 0;
        mStatusBarLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_NOT_FOCUSABLE;
        mStatusBarLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        if (context != null && context instanceof Activity) {
            mStatusBarLayoutParams.type = LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT < 19) {
            mStatusBarLayoutParams.type = LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT < 25) {
            mStatusBarLayoutParams.type = LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT < 26) {
            mStatusBarLayoutParams.type = LayoutParams.TYPE_PHONE;
        } else {
            mStatusBarLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        return mStatusBarLayoutParams;
    }
}
