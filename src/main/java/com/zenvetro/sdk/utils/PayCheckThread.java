/*
 * Retries server verification of purchase records kept in shared preferences under "pay_checks".
 * run parses the stored JSON array and, for each record that still has attempts left, sends its
 * fields plus the current Unix time in seconds through APIUser. It then sleeps a minute and reads
 * checkOk, which the response callbacks set. Records whose check did not succeed get one fewer
 * attempt and are collected in payCheckParams2, which then replaces the stored list. Null entries,
 * records with no attempts left and confirmed records are dropped, and a JSONException leaves the
 * stored string as it was.
 */
package com.zenvetro.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;

import java.util.Map;

public class PayCheckThread extends Thread {
    private final static String TAG = "SDK***PayCheckThread";
    /**
     * Written by the request callbacks and read by run after the wait; it decides whether a record
     * is kept for another try.
     */
    private boolean checkOk = false;
    /**
     * Records to write back at the end of run; anything not added here disappears from storage.
     */
    private JSONArray payCheckParams2 = new JSONArray();

    @Override
    public void run() {
        String payCheckStr = (String) SPUtils.getParam(Constant.ctx, "pay_checks", "");

        if (TextUtils.isEmpty(payCheckStr)) {
            Log.i(TAG, "没有失败订单");
            return;
        }
        try {
            JSONArray payCheckParams = JSONArray.parseArray(payCheckStr);

            for (int i = 0; i < payCheckParams.size(); i++) {
                JSONObject params = payCheckParams.getJSONObject(i);
                if (params == null) {
                    continue;
                }
                // A record at zero or below is skipped and, since it is never added to
                // payCheckParams2, removed from storage.
                int pay_checks_times = params.getInteger("pay_checks_times");
                if (pay_checks_times <= 0) {
                    Log.d(TAG, "订单校验次数已用尽，拜拜");
                    continue;
                }
                // A parsed copy, so adding "time" and removing the counter change only what is
                // sent; params keeps its counter for the write-back.
                Map map = JSON.parseObject(params.toString(), Map.class);
                map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                map.remove("pay_checks_times");
                // Alphabetical key list passed with the map; it names the added "time" and leaves
                // out the removed counter.
                String[] sort = new String[]{"app_id", "game_order", "gid", "google_order", "package_name", "product_id", "time", "token", "uid"};

                APIUser.ins().sendParam(map, sort, "https://payment.example/Googlepay/check", "https://payment.example/Googlepay/check", new BaseJsonRes() {
                    @Override
                    public void onMySuccess(String s) {
                        checkOk = true;
                    }

                    @Override
                    public void onMyFailure(String s) {
                        checkOk = false;
                    }
                });

                // wait for the check result before handling the next order
                try {
                    // An interrupt ends the wait early and is swallowed, so checkOk is read at
                    // whatever value it holds then.
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                }

                if (!checkOk) {
                    pay_checks_times--;
                    // Stored as a string: a record at 3 is written back as "2", and one at 1 is
                    // kept as "0" and dropped on the next run.
                    params.put("pay_checks_times", String.valueOf(pay_checks_times));
                    payCheckParams2.add(params);
                }
            }
            // With every record confirmed or expired this stores "[]".
            SPUtils.putParam(Constant.ctx, "pay_checks", payCheckParams2.toString());
        } catch (JSONException e) {
            Log.e(TAG, "run: " + e.getMessage(), e);
        }


    }
}
