// Stand-in for the Kochava install-referrer receiver: no attribution here; it only logs the referrer.
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {
    private static final String TAG = "ReferralReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs; the real receiver hands the referrer to the tracker for attribution.
        Log.i(TAG, "onReceive: referrer=" + intent.getStringExtra("referrer"));
    }
}
