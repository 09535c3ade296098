/*
 * Loads a Drawable either from the app's drawable resources by name or from an image file on disk,
 * returning null instead of failing when the source is missing.
 */
package com.zenvetro.sdk.floatball.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 图片选择
 */
public class BackGroudSeletor {

    /**
     * A drawable resource of the app by name, e.g. "ic_floatball"; null when there is none.
     */
    public static Drawable getdrawble(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * An image file; null while it is missing (e.g. not downloaded yet).
     */
    public static Drawable getdrawble2(String imagePath, Context context) {
        if (!new File(imagePath).exists()) {
            return null;
        }
        // createFromPath can still return null for a file that exists but cannot be decoded as an
        // image.
        return Drawable.createFromPath(imagePath);
    }
}
