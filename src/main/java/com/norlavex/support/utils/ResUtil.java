/*
 * Looks up a string resource id by name in the app's own package and turns a missing name into a
 * NotFoundException.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResUtil {

    /**
     * Id of the string resource with this name in the app's package.
     *
     * @throws Resources.NotFoundException when there is no such string
     */
    public static int getStringId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when nothing matches; a missing "foo" gives the message
        // "string/foo".
        if (id == 0) {
            throw new Resources.NotFoundException("string/" + name);
        }
        return id;
    }
}
