// Stand-in for Google Analytics' install-referrer receiver: no analytics here; it only logs the referrer.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final String TAG = "CampaignTrackingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs; the real Google Analytics receiver keeps the referrer for campaign
        // attribution.
        Log.i(TAG, "onReceive: referrer=" + intent.getStringExtra("referrer"));
    }
}
