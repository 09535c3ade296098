/*
 * Requests WRITE_EXTERNAL_STORAGE for Constant.act with request code 1, and only while it is not
 * yet granted. The worker thread's run only posts the check and the request to the UI thread.
 */
package com.zenvetro.sdk.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zenvetro.sdk.constant.Constant;

/**
 * Asks once for the storage permission the SDK needs (images for sharing and the float ball menu).
 * The answer comes to the activity's onRequestPermissionsResult with request code 1.
 */
public class PermissionThread extends Thread {

    @Override
    public void run() {
        // Constant.act must be set before this thread starts, or run throws on the worker thread.
        Constant.act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(Constant.act, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Constant.act, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });
    }
}
