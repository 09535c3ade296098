/*
 * Runs a manual test screen for the SDK: each button calls one SDK feature with fixed sample
 * values and reports the outcome as a toast or a log line. onCreate stores this activity in the
 * shared Constant.ctx, then init sets up the Facebook login helper and the pay manager and
 * registers the buttons. Lifecycle callbacks fan out to the singletons: onResume asks the pay
 * manager for order results, onActivityResult forwards every result to the pay, login and
 * messenger helpers, and onDestroy disposes the pay manager. Server calls use one-off anonymous
 * XCloudService subclasses whose onSuccess or onFail receives the response.
 */
package com.zenvetro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.kochava.base.Tracker;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.pay.GooglePayManage;
import com.zenvetro.sdk.service.AccountKitLogin;
import com.zenvetro.sdk.service.GoogleGameLogin;
import com.zenvetro.sdk.service.MessengerService;
import com.zenvetro.sdk.utils.ToolUtils;
import com.zenvetro.sdk.view.WebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Every log line from this screen carries this tag, so the lines can be filtered by the
     * "SDK***" prefix.
     */
    private final String TAG = "SDK***" + MainActivity.class.getSimpleName();

    /**
     * The order and purchase buttons share this generator to build the numeric part of their
     * game-side order ids.
     */
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The static context is assigned before init, so every helper call made from init onward
        // already sees this activity in it.
        Constant.ctx = this;
        init();
    }

    private void init() {
        FBLogin.getInstance().initSdk(this, this);
        findViewById(R.id.tv_fbLogin).setOnClickListener(this);
        findViewById(R.id.tv_phone_login).setOnClickListener(this);
        findViewById(R.id.tv_google_login).setOnClickListener(this);
        findViewById(R.id.tv_fbLogout).setOnClickListener(this);
        findViewById(R.id.tv_webview).setOnClickListener(this);
        findViewById(R.id.tv_uploadSid).setOnClickListener(this);
        findViewById(R.id.tv_order).setOnClickListener(this);
        // The pay manager is set up once per activity creation, before the pay button can be
        // tapped, and released again in onDestroy.
        GooglePayManage.getInstance().init(this);
        findViewById(R.id.tv_googlePay).setOnClickListener(this);
        findViewById(R.id.tv_send_share).setOnClickListener(this);
        findViewById(R.id.tv_mob_share).setOnClickListener(this);
        findViewById(R.id.tv_create_role).setOnClickListener(this);
        findViewById(R.id.tv_up_grade).setOnClickListener(this);
        findViewById(R.id.tv_tongji).setOnClickListener(this);
        findViewById(R.id.tv_kochava).setOnClickListener(this);
        findViewById(R.id.tv_test).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, including right after onCreate, so order
        // results are requested each time the screen becomes visible, not just once.
        GooglePayManage.getInstance().getOrderResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the pay manager and the logins, whatever the request code.
        GooglePayManage.getInstance().onActivityResult(this, requestCode, resultCode, data);
        FBLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        AccountKitLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleGameLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        MessengerService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the init call made in init(), releasing what the pay manager set up for this
        // activity.
        GooglePayManage.getInstance().dispose(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 gets a toast. grantResults may be empty when a request is
        // interrupted, so its length is checked before index 0 is read, and an empty array counts
        // as refused. Only the first permission decides the outcome.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToolUtils.toast("授权成功！");
            } else {
                ToolUtils.toast("授权失败！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The view id is matched with an if chain. Each button id registered in init that has no
        // branch below does nothing when tapped.
        int id = v.getId();
        if (id == R.id.tv_fbLogin) { // facebook登录
            FBLogin.getInstance().login(this, Constant.FBLG);
        } else if (id == R.id.tv_google_login) { // google登录
            GoogleGameLogin.getInstance().startSignInIntent(this, Constant.GOLG);
        } else if (id == R.id.tv_fbLogout) { // facebook退出
            FBLogin.getInstance().logout();
            ToolUtils.toast("退出成功！");
        } else if (id == R.id.tv_webview) { // H5登录
            // The listener is installed before the web page opens and replaces any listener set by
            // an earlier tap. userData must be JSON with "uid" and "token"; if either key is
            // missing, the JSONException is only printed and no toast appears.
            FBLogin.getInstance().setListener(new CallBackListener() {
                @Override
                public void onSuccess(String userData) {
                    Log.d(TAG, "onSuccess: 您已登录===" + userData);
                    try {
                        JSONObject user = new JSONObject(userData);
                        String uid = user.getString("uid");
                        String token = user.getString("token");
                        ToolUtils.toast("登录成功：" + uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "onCancel: 取消登录");
                }

                @Override
                public void onError(String error) {
                    Log.d(TAG, "onError: 登录失败" + error);
                }
            });
            // When a login already exists, the web page is not opened, so the tap only replaces
            // the listener.
            if (!FBLogin.isLogin(this)) {
                startActivity(new Intent(this, WebViewActivity.class));
            }
        } else if (id == R.id.tv_uploadSid) { // 选服信息上报
            // Each tap creates a new anonymous instance; getSidInfo with "1" reports back through
            // that instance's onSuccess or onFail.
            new XCloudService() {
                @Override
                public void onSuccess(String response) {
                    ToolUtils.toast("选服信息上报请求成功->" + response);
                }

                @Override
                public void onFail(String errorString) {
                    ToolUtils.toast("选服信息上报请求失败->" + errorString);
                }
            }.getSidInfo("1");
        } else if (id == R.id.tv_order) { // 下单
            // The order id is nextInt(8999999) + 1000000 plus "XCloudSDK": nextInt returns 0 to
            // 8999998, so 1234 gives "1001234XCloudSDK". The time argument is in seconds; for
            // example, 1700000000000 ms becomes 1700000000, which fits an int while below
            // 2147483647.
            new XCloudService() {
                @Override
                public void onSuccess(String response) {
                    try {
                        ToolUtils.toast("下单请求成功->" + response);
                        // The success toast has already been shown before parsing starts, so a
                        // response without "order_id" or "pay_url" still toasts and then only
                        // prints the JSONException.
                        JSONObject object = new JSONObject(response);
                        String orderId = object.getString("order_id");
                        String payUrl = object.getString("pay_url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String errorString) {
                    ToolUtils.toast("下单请求失败->" + errorString);
                }
            }.order("10026987461",
                    1,
                    20,
                    "20",
                    String.valueOf(random.nextInt(8999999) + 1000000)+ "XCloudSDK",
                    7.00f,
                    "USD",
                    6,
                    1,
                    "Google play",
                    "60 Diamantes",
                    ((int) (System.currentTimeMillis() / 1000)),
                    "tecnofut.zenvetro.15007",
                    "Lille limão");
        } else if (id == R.id.tv_googlePay) { // Google内购
            // The order id is built with the same scheme as the order button: a seven-digit number
            // from 1000000 to 9998998 followed by "XCloudSDK".
            GooglePayManage.getInstance().goToBuy(this,
                    "ah.zenvetro.2001",
                    "10027467374",
                    String.valueOf(random.nextInt(8999999) + 1000000) + "XCloudSDK",
                    "USD",
                    "1",
                    "1"
            );
            // The listener is registered after goToBuy returns and replaces the one from any
            // earlier tap. Two callbacks cover order creation and two cover the reward check.
            GooglePayManage.getInstance().setBuyListener(new GooglePayManage.BuyListener() {
                @Override
                public void orderSuccess() {
                    ToolUtils.toast("订单生成成功");
                }

                @Override
                public void orderFail() {
                    ToolUtils.toast("订单生成失败");
                }

                @Override
                public void payCheckSuccess() {
                    ToolUtils.toast("发奖成功");
                }

                @Override
                public void payCheckFail() {
                    ToolUtils.toast("发奖未成功");
                }
            });
        } else if (id == R.id.tv_send_share) { // 分享图片
            // init is called with this activity on every share tap, before messengerShare.
            // Activity results reach MessengerService through the forwarding in onActivityResult.
            MessengerService.getInstance().init(this);
            MessengerService.getInstance().messengerShare("1", "/storage/emulated/0/Tencent/QQ_Images/3.jpg", new CallBackListener() {
                @Override
                public void onSuccess(String userData) {
                    Log.d(TAG, "onSuccess: 分享成功");
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "onCancel: 分享取消");
                }

                @Override
                public void onError(String error) {
                    Log.d(TAG, "onError: 分享失败");
                }
            });
        } else if (id == R.id.tv_create_role) { // 创建角色
            // The role id, name and level-like values here are fixed samples; the upgrade branch
            // sends the same role with some values raised.
            new XCloudService() {
                @Override
                public void onSuccess(String response) {
                    ToolUtils.toast("创建角色上报请求成功->" + response);
                }

                @Override
                public void onFail(String errorString) {
                    ToolUtils.toast("创建角色上报请求失败->" + errorString);
                }
            }.createRole("rid0001", "testRoleName", "100", "1", "1", "100", "1", "0");
        } else if (id == R.id.tv_up_grade) { // 升级
            new XCloudService() {
                @Override
                public void onSuccess(String response) {
                    ToolUtils.toast("升级上报请求成功->" + response);
                }

                @Override
                public void onFail(String errorString) {
                    ToolUtils.toast("升级上报请求失败->" + errorString);
                }
            }.upgrade("rid0001", "testRoleName", "100", "1", "2", "200", "2", "0");
        } else if (id == R.id.tv_tongji) { // 统计
            // The analytics call is sent with empty strings around the number 1.
            new XCloudService() {
                @Override
                public void onSuccess(String response) {
                    ToolUtils.toast("埋点上报请求成功->" + response);
                }

                @Override
                public void onFail(String errorString) {
                    ToolUtils.toast("埋点上报请求失败->" + errorString);
                }
            }.sendAnalytics("", 1, "");
        } else if (id == R.id.tv_kochava) { // Kochava归因来源
            // Only a non-empty attribution string is parsed. Malformed JSON or a missing
            // "adgroup_name" is caught by the empty handler, so in those cases nothing is logged
            // or shown.
            String attribution = Tracker.getAttribution();
            if (!attribution.isEmpty()) {
                try {
                    JSONObject json = new JSONObject(attribution);
                    String source = json.getString("adgroup_name");
                    Log.i(TAG, "source: " + source);
                    ToolUtils.toast("source=" + source);
                } catch (Exception e) {
                }
            }
        } else if (id == R.id.tv_phone_login) {
            // The phone login result comes back through onActivityResult, which forwards it to
            // AccountKitLogin.
            AccountKitLogin.getInstance().phoneLogin(this, Constant.AKLG);
        } else if (id == R.id.tv_test) {
            // This calls pagSmileCheck directly with one fixed game_order, without going through a
            // purchase flow first.
            Map<String, String> map = new HashMap<>();
            map.put("game_order", "20190311iuNKZZf11108");
            GooglePayManage.getInstance().pagSmileCheck(map);
        }

    }
}
