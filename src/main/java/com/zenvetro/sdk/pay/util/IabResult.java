/*
 * Pairs an IAB response code with a message that already ends with that code, e.g. ("Purchase not
 * completed", 1) gives "Purchase not completed (response: 1)".
 */
package com.zenvetro.sdk.pay.util;

/**
 * Result of an in-app billing operation: the IAB response code and a message about it.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }
}
