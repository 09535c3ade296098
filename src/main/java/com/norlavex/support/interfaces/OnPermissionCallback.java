package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * Result of PermissionUtil.request(); exactly one method is called per request.
 */
public interface OnPermissionCallback {
    /**
     * The user accepted the rationale, so the permission may be asked for again.
     */
    void onContinue(Activity activity, String permission);

    /**
     * Denied. foreverFlag is true when the system will not ask again ("don't ask again").
     */
    void onClosed(Activity activity, String permission, boolean foreverFlag);

    /**
     * Granted.
     */
    void onActive(Activity activity, String permission);
}
