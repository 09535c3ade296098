/*
 * Debug logging under a single tag, and toasts posted to the main looper.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {
    private static final String TAG = "EglsSupport";

    public static void debug(String msg) {
        // String.valueOf turns null into "null", so Log.d always gets a non-null message.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Shows a short toast; safe to call from any thread.
     */
    public static void toast(final Context context, final String msg) {
        // A new Handler on the main looper is created for each call, so the toast appears later on
        // the main thread, not before toast() returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
