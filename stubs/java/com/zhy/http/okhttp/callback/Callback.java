// Replacement for okhttputils' callback base: turns a response into T and gets the call's events
// on the main thread (onBefore, onResponse or onError, onAfter).
package com.zhy.http.okhttp.callback;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    private static final String TAG = "OkHttpUtils";

    /** Before the request is sent. */
    public void onBefore(Request request) {
        Log.d(TAG, "onBefore: " + request.method() + " " + request.url());
    }

    /** After onResponse or onError. */
    public void onAfter() {
        Log.d(TAG, "onAfter");
    }

    /** Runs off the main thread on a 2xx response; a thrown exception goes to onError. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
