/*
 * Finds the activity's content view by android.R.id.content and returns it as a FrameLayout, or
 * null when it is absent or of another type.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class ViewUtil {

    /**
     * The activity's content FrameLayout (android.R.id.content), or null when there is none.
     */
    public static FrameLayout getRoot(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        return view instanceof FrameLayout ? (FrameLayout) view : null;
    }
}
