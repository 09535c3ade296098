/*
 * Callback contract reporting a result string, error message or cancellation.
 */
package com.zenvetro.sdk.net;

public interface CallBackListener {
    void onSuccess(String result);

    void onError(String error);

    void onCancel();
}
