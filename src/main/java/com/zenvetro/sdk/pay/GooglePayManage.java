/*
 * Runs a purchase in steps: goToBuy asks the server for an order and launches the billing flow
 * with the order id, onActivityResult passes the result to checkPurchase, and a successful server
 * check consumes the purchase. init must be called first, since every step goes through mHelper,
 * and the activity must forward its results to onActivityResult. getOrderResult checks again the
 * purchases still owned, and mChecking keeps a token from being checked twice at once. A failed
 * check of a fresh purchase is saved under Constant.PAY_CHECKS for later retries.
 */
package com.zenvetro.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.ApiUrl;
import com.zenvetro.sdk.net.BaseJsonRes;
import com.zenvetro.sdk.pay.util.IabException;
import com.zenvetro.sdk.pay.util.IabHelper;
import com.zenvetro.sdk.utils.PhoneManager;
import com.zenvetro.sdk.utils.SPUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌支付: order with the server, buy through the billing service, check the purchase with the
 * server, then consume it. Each step is reported to the BuyListener set at the time it ends.
 */
public class GooglePayManage {
    private static final String TAG = "SDK***GooglePayManage";
    /** request code of the purchase flow */
    private static final int RC_REQUEST = 10001;
    /** tries PayCheckThread gets for a stored failed check */
    private static final int PAY_CHECKS_TIMES = 3;
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static GooglePayManage instance;

    private IabHelper mHelper;
    private BuyListener mBuyListener;
    /** uid given to the last goToBuy; the stored uid is used without one */
    private String mUserId = "";
    /** purchase tokens whose server check is running, so onResume does not check them twice */
    private final Set<String> mChecking = new HashSet<>();

    public interface BuyListener {
        /** 订单生成成功 */
        void orderSuccess();

        /** 订单生成失败 */
        void orderFail();

        /** 发奖成功 */
        void payCheckSuccess();

        /** 发奖未成功 */
        void payCheckFail();
    }

    public static GooglePayManage getInstance() {
        if (instance == null) {
            instance = new GooglePayManage();
        }
        return instance;
    }

    private GooglePayManage() {
    }

    /**
     * 连接支付服务. A connection left by an earlier init is ended first.
     */
    public void init(Activity activity) {
        // Disposing first keeps a single billing connection when init runs again, for example from
        // a new activity.
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = new IabHelper(activity);
        mHelper.startSetup();
    }

    public void setBuyListener(BuyListener listener) {
        mBuyListener = listener;
    }

    /**
     * 下单并购买
     *
     * @param productId 商品id (sku)
     * @param userId    用户id
     * @param orderInfo 游戏订单号, sent as game_order
     * @param currency  货币
     * @param sid       服务器id
     * @param data      订单附加信息
     */
    public void goToBuy(final Activity activity, final String productId, String userId, String orderInfo,
                        String currency, String sid, String data) {
        if (mHelper == null) {
            Log.e(TAG, "goToBuy: init(Activity) was not called");
            return;
        }
        // Stored before the order call so checkPurchase can use this uid when the purchase result
        // comes back.
        mUserId = userId;
        Map<String, String> map = new HashMap<>();
        map.put("uid", userId);
        map.put("app_id", Constant.APP_ID);
        map.put("gid", Constant.GAME_ID);
        map.put("game_order", orderInfo);
        map.put("product_id", productId);
        map.put("currency", currency);
        map.put("channel", Constant.CHANNEL);
        map.put("sid", sid);
        map.put("data", data);
        // Unix time in seconds.
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("ip", PhoneManager.getIP(Constant.ctx));
        // Key order handed to sendParam along with the map; it is alphabetical except for ip at
        // the end.
        String[] itemArray = new String[]{"app_id", "channel", "currency", "data", "game_order", "gid", "product_id", "sid", "time", "uid", "ip"};
        APIUser.ins().sendParam(map, itemArray, ApiUrl.Order_New_URL, ApiUrl.Order_New_URL, new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                String orderId;
                try {
                    // A reply without order_id is treated as a failed order: the listener hears
                    // orderFail and no purchase is launched.
                    orderId = new JSONObject(result).getString("order_id");
                } catch (JSONException e) {
                    Log.e(TAG, "goToBuy: 下单返回没有order_id", e);
                    onMyFailure(result);
                    return;
                }
                if (mBuyListener != null) {
                    mBuyListener.orderSuccess();
                }
                // The server's order id rides along as developer payload and comes back in the
                // purchase, so the check can name the order.
                try {
                    mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, orderId);
                } catch (IabException e) {
                    Log.e(TAG, "goToBuy: " + e.getMessage(), e);
                    if (mBuyListener != null) {
                        mBuyListener.payCheckFail();
                    }
                }
            }

            @Override
            public void onMyFailure(String result) {
                Log.e(TAG, "goToBuy: 下单失败 " + result);
                if (mBuyListener != null) {
                    mBuyListener.orderFail();
                }
            }
        });
    }

    /**
     * Takes the purchase flow's result; results of other request codes are ignored. A cancelled or
     * failed purchase reports payCheckFail.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Also ignored before init, since there is no helper to read the result.
        if (requestCode != RC_REQUEST || mHelper == null) {
            return;
        }
        try {
            // true marks the purchase as just made, so a failed check is stored and reported.
            checkPurchase(mHelper.handleActivityResult(resultCode, data), true);
        } catch (IabException e) {
            Log.e(TAG, "onActivityResult: " + e.getMessage());
            if (mBuyListener != null) {
                mBuyListener.payCheckFail();
            }
        }
    }

    /**
     * 检查订单结果: checks again the purchases the billing service still owns (paid but not
     * consumed). Does nothing before init.
     */
    public void getOrderResult() {
        if (mHelper == null) {
            return;
        }
        try {
            // Each owned purchase is checked with fromPurchaseFlow false; a failure is only
            // logged, and the purchase shows up again on the next call.
            for (JSONObject purchase : mHelper.queryPurchases()) {
                checkPurchase(purchase, false);
            }
        } catch (IabException e) {
            Log.e(TAG, "getOrderResult: " + e.getMessage());
        }
    }

    /**
     * 服务器校验: consumes the purchase when the server has delivered it. A failed check of a
     * purchase just made is stored for PayCheckThread and reported; a failed re-check of an owned
     * purchase is only logged, as the purchase stays owned and is checked again on the next resume.
     */
    private void checkPurchase(final JSONObject purchase, final boolean fromPurchaseFlow) {
        final String token = purchase.optString("purchaseToken");
        // Set.add returns false when the token is already present, so a second check of the same
        // purchase is dropped while the first is still on the network. Both reply paths remove the
        // token again.
        if (!mChecking.add(token)) {
            return;
        }
        // Falls back to the uid saved in preferences when goToBuy has not run in this process, as
        // when getOrderResult checks an older purchase.
        String uid = TextUtils.isEmpty(mUserId) ? (String) SPUtils.getParam(Constant.ctx, "uid", "") : mUserId;
        final Map<String, String> map = new HashMap<>();
        map.put("app_id", Constant.APP_ID);
        // The developer payload is the server's order_id that goToBuy passed to
        // launchPurchaseFlow.
        map.put("game_order", purchase.optString("developerPayload"));
        map.put("gid", Constant.GAME_ID);
        map.put("google_order", purchase.optString("orderId"));
        map.put("package_name", purchase.optString("packageName"));
        map.put("product_id", purchase.optString("productId"));
        map.put("token", token);
        map.put("uid", uid);
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Key order for sendParam, alphabetical by name.
        String[] sort = new String[]{"app_id", "game_order", "gid", "google_order", "package_name", "product_id", "time", "token", "uid"};
        APIUser.ins().sendParam(map, sort, ApiUrl.PayCheck_Google_URL, ApiUrl.PayCheck_Google_URL, new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                // Released before consuming, so a later getOrderResult can check the purchase
                // again if the consume fails.
                mChecking.remove(token);
                try {
                    // A failed consume is only logged, and success is still reported because the
                    // server check passed; the unconsumed purchase is found again by
                    // getOrderResult.
                    mHelper.consume(purchase);
                } catch (IabException e) {
                    Log.e(TAG, "checkPurchase: " + e.getMessage());
                }
                if (mBuyListener != null) {
                    mBuyListener.payCheckSuccess();
                }
            }

            @Override
            public void onMyFailure(String result) {
                mChecking.remove(token);
                Log.e(TAG, "checkPurchase: 校验失败 " + result);
                if (!fromPurchaseFlow) {
                    return;
                }
                // The map still holds its time here; savePayCheck drops it before storing.
                savePayCheck(map);
                if (mBuyListener != null) {
                    mBuyListener.payCheckFail();
                }
            }
        });
    }

    /**
     * Appends the check (without its time) to the pay_checks list that PayCheckThread retries.
     */
    private void savePayCheck(Map<String, String> map) {
        try {
            String payChecks = (String) SPUtils.getParam(Constant.ctx, Constant.PAY_CHECKS, "");
            // An empty preference starts a new list; otherwise the stored checks are kept and this
            // one is appended.
            JSONArray checks = TextUtils.isEmpty(payChecks) ? new JSONArray() : new JSONArray(payChecks);
            JSONObject check = new JSONObject(map);
            check.remove("time");
            // Each stored check carries its remaining tries under the Constant.PAY_CHECKS_TIMES
            // key, starting at 3.
            check.put(Constant.PAY_CHECKS_TIMES, PAY_CHECKS_TIMES);
            checks.put(check);
            SPUtils.putParam(Constant.ctx, Constant.PAY_CHECKS, checks.toString());
        } catch (JSONException e) {
            Log.e(TAG, "savePayCheck: ", e);
        }
    }

    /**
     * PagSmile支付校验
     */
    public void pagSmileCheck(Map<String, String> params) {
        // Copied so that adding time leaves the caller's map unchanged.
        Map<String, String> map = new HashMap<>(params);
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The key order is whatever the HashMap happens to iterate, not a sorted list as in the
        // other requests.
        String[] sort = map.keySet().toArray(new String[0]);
        APIUser.ins().sendParam(map, sort, ApiUrl.PayCheck_PagSmile_URL, ApiUrl.PayCheck_PagSmile_URL, new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                if (mBuyListener != null) {
                    mBuyListener.payCheckSuccess();
                }
            }

            @Override
            public void onMyFailure(String result) {
                Log.e(TAG, "pagSmileCheck: 校验失败 " + result);
                if (mBuyListener != null) {
                    mBuyListener.payCheckFail();
                }
            }
        });
    }

    /**
     * 断开支付服务; a later init connects again.
     */
    public void dispose(Activity activity) {
        if (mHelper != null) {
            mHelper.dispose();
        }
    }
}
