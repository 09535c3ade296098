/*
 * Turns raw string responses from the OkHttp wrapper into two outcomes: subclasses implement
 * onMySuccess and onMyFailure, onResponse chooses between them by reading the JSON status field,
 * and transport errors go straight to onMyFailure.
 */
package com.zenvetro.sdk.net;

import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: callback processing
 */
public abstract class BaseJsonRes extends StringCallback {

    private static final String TAG = "SDK***BaseJsonRes";

    @Override
    public void onBefore(Request request) {
        super.onBefore(request);
    }

    @Override
    public void onAfter() {
        super.onAfter();
    }

    @Override
    public void onError(Call call, Exception e) {
        // Passes the exception text rather than a response body, so onMyFailure must handle either
        // form.
        onMyFailure(e.toString());
    }

    @Override
    public void onResponse(String response) {

        try {
            Log.i(TAG, "请求返回: " + response);
            JSONObject object = new JSONObject(response);
            // A missing status key throws JSONException, which lands in the catch below.
            String status = object.getString("status");

            if (status != null) {
                // Only the exact string 200 counts as success; any other status forwards the full
                // body.
                if (status.equals("200")) { //成功
                    onMySuccess(response);
                } else {
                    onMyFailure(response);
                }

            }
        } catch (JSONException e) {
            Log.e(TAG, "onMyFailure", e);
            onMyFailure(response);
        }

    }

    /**
     * Called when the request fails, the response status is not "200" or the response cannot be parsed
     */
    public abstract void onMyFailure(String response);

    /**
     * Called when the response status is "200"
     */
    public abstract void onMySuccess(String response);
}
