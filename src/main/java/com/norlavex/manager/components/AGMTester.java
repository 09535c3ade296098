/*
 * Gates debug logging behind one process-wide flag and shows short toasts from any thread.
 */
package com.norlavex.manager.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug output of the engine host. printDebug writes only after setPrint(true), which the log
 * switches (egls.prop, user.prop, EGLS_DEBUG_MODE meta-data) turn on.
 */
public class AGMTester {

    private static final String TAG = "AGMTester";

    /**
     * volatile, so a flag set on one thread is seen at once by the GL and worker threads that log.
     */
    private static volatile boolean isPrint = false;

    public static void setPrint(boolean print) {
        isPrint = print;
    }

    public static void printDebug(String msg) {
        if (isPrint) {
            // String.valueOf turns a null message into the text "null", so Log.d never gets null.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * Callers run on worker threads too, so the toast is always posted to the UI thread.
     */
    public static void toast(final Context context, final String msg) {
        // A null context drops the toast silently.
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
