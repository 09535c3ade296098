/*
 * Runs one runtime permission request at a time and turns the system's answer into one of three
 * callbacks. request() either answers at once with onActive, or stores the callback, permission
 * and rationale choice in static fields and starts the system dialog. onRequestPermissionsResult()
 * reads and clears those fields, so the activity must forward its result here before the stored
 * callback can fire. A second request made before the answer overwrites the stored fields, so the
 * first request's callback is never called. shouldShowRequestPermissionRationale separates a
 * denial that may be asked again from a final one.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnPermissionCallback;

/**
 * Runtime permission requests. The activity must forward its onRequestPermissionsResult here
 * while isAGMRequest() is true. Each request ends in exactly one callback method.
 */
public class PermissionUtil {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int REQUEST_CODE = 0x0E61;

    /**
     * Process-wide flag: request() can only set it to true, while setNecessary() can also clear
     * it.
     */
    private static boolean isNecessary = false;

    /**
     * Non-null exactly from the call to requestPermissions until the matching result arrives;
     * isAGMRequest() reads this.
     */
    private static OnPermissionCallback pendingCallback = null;
    private static String pendingPermission = null;
    private static boolean pendingShowRationale = false;

    /**
     * Asks for permission. Already granted: onActive at once. Otherwise the system dialog is
     * shown and the answer comes through onRequestPermissionsResult().
     *
     * @param showRationale when the system says a rationale should be shown after a denial, show
     *                      a dialog whose confirm calls onContinue (cancel calls onClosed);
     *                      when false such a denial goes straight to onClosed
     * @param necessary     when true, marks the permission as necessary (see isNecessary());
     *                      false leaves the flag as it is
     */
    public static void request(Activity activity, String permission, boolean showRationale, boolean necessary,
                               OnPermissionCallback callback) {
        if (necessary) {
            isNecessary = true;
        }
        // Before Android 6 check() always reports granted, so the callback fires here and no
        // dialog is shown.
        if (check(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onActive(activity, permission);
            return;
        }
        // Stored before requestPermissions so the state is in place whenever the result arrives.
        pendingCallback = callback;
        pendingPermission = permission;
        pendingShowRationale = showRationale;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    public static void setNecessary(boolean necessary) {
        isNecessary = necessary;
    }

    public static boolean isNecessary() {
        return isNecessary;
    }

    /**
     * True while a request made here waits for its answer.
     */
    public static boolean isAGMRequest() {
        return pendingCallback != null;
    }

    /**
     * Dispatches the answer of the pending request to its callback.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // A result with another request code, or one that arrives with nothing pending, is left
        // for other handlers.
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        // The values are copied to locals and the pending fields cleared before any callback runs.
        // A callback that calls request() again therefore starts a fresh pending request instead
        // of having it wiped afterwards.
        OnPermissionCallback callback = pendingCallback;
        String permission = pendingPermission;
        boolean showRationale = pendingShowRationale;
        pendingCallback = null;
        pendingPermission = null;

        // Stays false when the arrays are null or empty or do not contain the permission, so all
        // those cases take the denied branches.
        boolean granted = false;
        if (permissions != null && grantResults != null) {
            // The loop is bounded by both lengths, so arrays of different sizes cannot index out
            // of range; when entries repeat, the last match decides.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permission.equals(permissions[i])) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }

        if (granted) {
            callback.onActive(activity, permission);
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            if (showRationale) {
                showRationaleDialog(activity, permission, callback);
            } else {
                callback.onClosed(activity, permission, false);
            }
        } else {
            // denied with "don't ask again" (or by policy)
            callback.onClosed(activity, permission, true);
        }
    }

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; before Android 6 permissions are
     * granted at install time.
     */
    public static int check(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return activity.checkSelfPermission(permission);
    }

    private static void showRationaleDialog(final Activity activity, final String permission,
                                            final OnPermissionCallback callback) {
        // Uses the configured text when EglsBase.permissionContent is non-empty; otherwise falls
        // back to a default message that names the permission.
        String message = FormatUtil.isEmpty(EglsBase.permissionContent)
                ? "The game needs this permission to continue: " + permission
                : EglsBase.permissionContent;
        // The dialog is not cancelable, so the back key or a tap outside cannot close it without
        // going through one of the two buttons and their callbacks.
        new AlertDialog.Builder(activity)
                .setTitle("Permission")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onContinue(activity, permission);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onClosed(activity, permission, false);
                    }
                })
                .show();
    }
}
