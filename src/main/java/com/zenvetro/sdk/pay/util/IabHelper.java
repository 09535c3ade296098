/*
 * Wraps one connection to the in-app billing service. startSetup binds it into mService, and
 * launchPurchaseFlow, queryPurchases and consume all pass checkSetup before touching it. Calls
 * made before startSetup or after dispose therefore fail with IABHELPER_NOT_SET_UP rather than
 * reaching a null service. A purchase flow is split in two: launchPurchaseFlow opens the screen,
 * and the activity later hands its Intent to handleActivityResult, which returns the purchase
 * JSON. Every failure (a service response code, a cancel or unparsable JSON) surfaces as an
 * IabException carrying a code.
 */
package com.zenvetro.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service. Purchases are the service's purchase JSON objects
 * (orderId, packageName, productId, developerPayload, purchaseToken). Failures throw IabException.
 */
public class IabHelper {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    // Helper's own error codes
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_NOT_SET_UP = -1011;

    private final Context mContext;
    private InAppBillingService mService;

    public IabHelper(Context context) {
        // Only the application context is kept, so the helper does not hold on to an Activity
        // passed in by the caller.
        mContext = context.getApplicationContext();
    }

    /** Connects to the billing service. */
    public void startSetup() {
        mService = InAppBillingService.bind(mContext);
    }

    /** Opens the purchase screen; the answer comes to the activity's onActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, String developerPayload) throws IabException {
        checkSetup();
        mService.launchPurchase(act, requestCode, sku, developerPayload);
    }

    /** Reads the purchase out of a purchase flow's activity result. */
    public JSONObject handleActivityResult(int resultCode, Intent data) throws IabException {
        if (data == null) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result");
        }
        // A result with no RESPONSE_CODE extra counts as OK, so then only resultCode and the
        // purchase data decide the outcome.
        int response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A cancel is reported as IABHELPER_USER_CANCELLED whatever the response says.
            // Otherwise the service's own code is kept, e.g. RESULT_OK with response 1 throws code
            // 1.
            throw new IabException(resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : response, "Purchase not completed");
        }
        // This is checked only after the status, so a result that claims success but carries no
        // data still fails.
        if (purchaseData == null) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "IAB returned no purchase data");
        }
        return parse(purchaseData);
    }

    /** The purchases the service says the app owns (paid, not yet consumed). */
    public List<JSONObject> queryPurchases() throws IabException {
        checkSetup();
        Bundle owned = mService.getPurchases();
        int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory");
        }
        List<JSONObject> purchases = new ArrayList<>();
        // Each entry is parsed on its own, and one unparsable entry fails the whole query with no
        // partial list.
        for (String purchaseData : owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST)) {
            purchases.add(parse(purchaseData));
        }
        return purchases;
    }

    /** Uses up a purchase after the server has delivered it. */
    public void consume(JSONObject purchase) throws IabException {
        checkSetup();
        // optString means a purchase without purchaseToken or productId does not throw
        // JSONException here; the service's answer decides.
        int response = mService.consumePurchase(purchase.optString("purchaseToken"));
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + purchase.optString("productId"));
        }
    }

    /** Ends the connection to the billing service. */
    public void dispose() {
        // Safe to call twice. After it, every checked call fails until startSetup runs again.
        if (mService != null) {
            mService.unbind();
            mService = null;
        }
    }

    private void checkSetup() throws IabException {
        if (mService == null) {
            throw new IabException(IABHELPER_NOT_SET_UP, "IAB helper is not set up");
        }
    }

    private static JSONObject parse(String purchaseData) throws IabException {
        try {
            return new JSONObject(purchaseData);
        } catch (JSONException e) {
            // The JSONException is kept as the cause, under the helper's bad-response code.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data", e);
        }
    }
}
