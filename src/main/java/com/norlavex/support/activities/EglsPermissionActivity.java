/*
 * Shows a full-screen text and asks for the two storage permissions once. On the answer, or on
 * Back, it closes itself and calls the start-up listener. The isDone guard makes sure that
 * listener is called only once, even if both the result and Back arrive.
 */
package com.norlavex.support.activities;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.norlavex.support.components.EglsBase;

/**
 * First-run screen: shows EglsBase.permissionContent, asks for the storage permissions, then lets
 * the start-up go on (EglsBase.onEglsBaseListener.onInitOK()) and closes, whatever the answer was
 * (the game asks again for what it can't do without).
 */
public class EglsPermissionActivity extends Activity {
    /**
     * Only results carrying this code end the screen.
     */
    private static final int REQUEST_CODE = 0x0E62;

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private boolean isDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView contentView = new TextView(this);
        contentView.setText(EglsBase.permissionContent);
        contentView.setTextColor(Color.WHITE);
        contentView.setBackgroundColor(Color.BLACK);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setGravity(Gravity.CENTER);
        // 24 dp in pixels: at density 2.0 the padding is 48 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        setContentView(contentView);

        // a recreated screen gets the answer of the request already made
        if (savedInstanceState == null) {
            requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other codes are ignored and leave the screen open.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            done();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back ends the screen through done() and still lets start-up go
        // on.
        done();
    }

    private void done() {
        if (isDone) {
            return;
        }
        isDone = true;
        // finish only schedules the close, so the listener runs while the screen is still being
        // torn down.
        finish();
        if (EglsBase.onEglsBaseListener != null) {
            EglsBase.onEglsBaseListener.onInitOK();
        }
    }
}
