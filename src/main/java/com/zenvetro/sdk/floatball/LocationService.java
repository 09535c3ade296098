/*
 * Contract for starting position tracking, restoring x,y coordinates and reporting their changes.
 */
package com.zenvetro.sdk.floatball;

import android.content.Context;

/**
 * 位置信息接口类
 */
public interface LocationService {

    void start(Context context);

    int[] onRestoreLocation();

    void onLocationChanged(int x, int y);
}
