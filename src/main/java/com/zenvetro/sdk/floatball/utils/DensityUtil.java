/*
 * Converts dp to whole pixels using the display density.
 */
package com.zenvetro.sdk.floatball.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds the result: 10 dp at density 2.625 gives 26.25 + 0.5,
        // which truncates to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
