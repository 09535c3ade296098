/*
 * Builds WindowManager layout parameters for a floating view and for a zero-size status-bar
 * window. Both methods choose the window type in the same way. An Activity context gets an in-app
 * type; otherwise the type depends on the API level. The static inSingleActivity flag is shared
 * state that these methods do not read.
 */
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

    public static LayoutParams getLayoutParams(Context context) {
        return getLayoutParams(context, false);
    }

    /**
     * The flags let touches outside the window reach windows below and report outside touches.
     * Passing focusable=true clears only FLAG_NOT_FOCUSABLE from the mask so the window can take
     * key input, and the single-argument overload passes false.
     */
    public static LayoutParams getLayoutParams(Context context, boolean focusable) {
        LayoutParams params = new LayoutParams();
        params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                LayoutParams.FLAG_NOT_FOCUSABLE;

        if (focusable) {
            params.flags &= ~LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // Without an Activity, the types are: TYPE_PHONE below API 19; TYPE_TOAST for API 19–24,
        // or TYPE_PHONE on Xiaomi; TYPE_PHONE on API 25; TYPE_APPLICATION_OVERLAY from API 26. For
        // example, a Xiaomi device on API 23 gets TYPE_PHONE.
        if (context != null && context instanceof Activity) {
            params.type = LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.type = LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                params.type = LayoutParams.TYPE_PHONE;
            } else {
                params.type = LayoutParams.TYPE_TOAST;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = LayoutParams.TYPE_PHONE;
        } else {
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        params.format = PixelFormat.RGBA_8888;
        // With LEFT|TOP gravity, the x and y offsets count from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Width and height are 0 and there are fewer flags. The type ladder matches the one above but
     * has no Xiaomi case, so API 19–24 always gets TYPE_TOAST. The pixel format is left at its
     * default.
     */
    public static LayoutParams getStatusBarLayoutParams(Context context) {
        LayoutParams params = new LayoutParams();

        params.width = 0;
        params.height = 0;
        params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        if (context != null && context instanceof Activity) {
            params.type = LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params.type = LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            params.type = LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = LayoutParams.TYPE_PHONE;
        } else {
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        return params;
    }
}
