/*
 * Keeps owned purchases in one static map shared by every instance. launchPurchase adds to the map
 * only after completeNextPurchase, getPurchases lists it and consumePurchase removes from it. The
 * purchase result is posted to the main looper, so it reaches onActivityResult only when that
 * looper runs, and every instance call throws once unbind was called.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the Play Store's in-app billing service, which lives in the Play Store app and is
 * not available here. It is not the real service and takes no payment.
 *
 * It holds the purchases in memory (one process, static). It answers UNPAID: a launched purchase
 * comes back to the activity's onActivityResult as cancelled, unless a test called
 * completeNextPurchase first; then it comes back with the purchase JSON and the test's signature
 * and the purchase is owned until consumed. Owned purchases also come only from a test's
 * addOwnedPurchase. completeNextPurchase and addOwnedPurchase are for tests only.
 */
public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

    /** Owned purchases: purchase token -> purchase JSON. */
    private static final Map<String, String> sOwned = new LinkedHashMap<>();
    /** Set by completeNextPurchase: {orderId, purchaseToken, signature}. */
    private static String[] sNextPurchase;

    private final String mPackageName;
    private boolean mBound = true;

    private InAppBillingService(String packageName) {
        mPackageName = packageName;
    }

    /** Connects to the service for the app of this context. */
    public static InAppBillingService bind(Context context) {
        return new InAppBillingService(context.getPackageName());
    }

    /** Ends the connection; this instance answers no more calls. */
    public void unbind() {
        mBound = false;
    }

    /**
     * Shows the purchase screen for sku. The result arrives later on the main thread at the
     * activity's onActivityResult with this request code.
     */
    public void launchPurchase(final Activity activity, final int requestCode, String sku, String developerPayload) {
        checkBound();
        final Intent data = new Intent();
        final int resultCode;
        if (sNextPurchase == null) {
            resultCode = Activity.RESULT_CANCELED;
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        } else {
            String json = purchaseJson(sNextPurchase[0], mPackageName, sku, developerPayload, sNextPurchase[1]);
            sOwned.put(sNextPurchase[1], json);
            resultCode = Activity.RESULT_OK;
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            data.putExtra(INAPP_PURCHASE_DATA, json);
            data.putExtra(INAPP_DATA_SIGNATURE, sNextPurchase[2]);
            sNextPurchase = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the platform can deliver an activity result; the stand-in calls the
                    // activity's own onActivityResult the way the platform would.
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** The owned purchases, as RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST (JSON strings). */
    public Bundle getPurchases() {
        checkBound();
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>(sOwned.values()));
        return bundle;
    }

    /** Uses up an owned purchase, so it can be bought again. */
    public int consumePurchase(String purchaseToken) {
        checkBound();
        return sOwned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    /** Tests only: the next launched purchase goes through with these values. */
    public static void completeNextPurchase(String orderId, String purchaseToken, String signature) {
        sNextPurchase = new String[]{orderId, purchaseToken, signature};
    }

    /** Tests only: the app owns this purchase (e.g. one paid but not yet consumed). */
    public static void addOwnedPurchase(String orderId, String packageName, String sku, String developerPayload, String purchaseToken) {
        sOwned.put(purchaseToken, purchaseJson(orderId, packageName, sku, developerPayload, purchaseToken));
    }

    private static String purchaseJson(String orderId, String packageName, String sku, String developerPayload, String purchaseToken) {
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", orderId);
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", developerPayload);
            o.put("purchaseToken", purchaseToken);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkBound() {
        if (!mBound) {
            throw new IllegalStateException("billing service not bound");
        }
    }
}
