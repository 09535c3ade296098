/*
 * Hands the install-referral broadcast to the analytics and attribution library receivers, then
 * reads the "referrer" extra and saves its utm_source value to preferences. No bundle, no referrer
 * or no utm_source part means nothing is stored.
 */
package com.zenvetro.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.kochava.base.ReferralReceiver;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

/**
 * 广告归因收案接收器
 */
public class PlayCampaignReceiver extends BroadcastReceiver {
    private final static String TAG = "SDK***PlayCampaignReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both library receivers run before any early return below, so they still get every
        // broadcast.
        new CampaignTrackingReceiver().onReceive(context, intent);
        new ReferralReceiver().onReceive(context, intent);

        Log.i(TAG,"onReceive intent="+intent);
        //获取intent参数
        Bundle bundle = intent.getExtras();
        if (null == bundle) return;
        String data = bundle.getString("referrer");
        if (TextUtils.isEmpty(data)) return;
        // The referrer is passed through ToolUtils.urlDecode twice, so its "&" and "=" separators
        // are restored before splitting.
        data = ToolUtils.urlDecode(ToolUtils.urlDecode(data));
        Log.d(TAG,"onReceive: referrer="+data);
        String[] datas = data.split("&");
        String utmSource = "";
        for (String s : datas) {
            //获取广告来源
            if (s.startsWith("utm_source")){
                // Everything after the first "=" is kept: "utm_medium=cpc&utm_source=ads" splits
                // into two parts and the second gives "ads".
                utmSource = s.substring(s.indexOf("=")+1);
                break;
            }
        }
        if (TextUtils.isEmpty(utmSource)) return;
        // Both keys are written only when a non-empty source was found.
        SPUtils.putParam(context,"source_type","1");
        SPUtils.putParam(context,"google_source",utmSource);
    }
}
