/*
 * Checks and requests the overlay permission that FloatBallManager's windows need.
 */
package com.zenvetro.sdk.floatball.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限: drawing over other apps needs the user's consent from Android 6.0 on.
 */
public class FloatPermissionManager {

    public boolean checkPermission(Context context) {
        // Before Android 6 the permission comes with installation, so the check returns true
        // without consulting Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user allows this app to draw over other apps.
     */
    public void applyPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The package: URI opens the settings page for this app itself. The grant is not
            // reported back, so callers have to check again later.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }
}
