/*
 * Checks the payment flow against ApiRulesTest's mock server and a test InAppBillingService. The
 * flow is an order at /Api/order, a purchase, a server check at /Googlepay/check, and consumption
 * of the purchase. One test drives it through the game's engine command, and the others through
 * the demo screen's pay and test buttons, reading each step's toast. setUp resets Host and answers
 * every order with order id o1. tearDown consumes every purchase still owned, so none carries into
 * the next test.
 */
package com.zenvetro.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;
import com.norlavex.lib.Host;
import com.norlavex.manager.components.AGMHelper;
import com.zenvetro.sdk.MainActivity;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.net.ApiRulesTest;
import com.zenvetro.sdk.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockWebServer;

/** Order, purchase, server check and consumption, with the failed check kept for retries. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String ORDER = "/Api/order", CHECK = "/Googlepay/check";
    /**
     * The test's own handle on billing, used to list and consume owned purchases.
     */
    private final InAppBillingService billing = InAppBillingService.bind(RuntimeEnvironment.getApplication());
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = ApiRulesTest.serve();
        ApiRulesTest.answers.put(ORDER, "{\"status\":\"200\",\"order_id\":\"o1\"}");
    }

    @After
    public void tearDown() throws Exception {
        for (String p : owned()) {
            billing.consumePurchase(new JSONObject(p).getString("purchaseToken"));
        }
        server.shutdown();
    }

    private List<String> owned() {
        // Purchase data strings in JSON, each holding the purchaseToken that tearDown consumes.
        return billing.getPurchases().getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
    }

    @Test
    public void paymentCommandOrdersBuysChecksAndConsumes() throws Exception {
        Host.storage(2048);
        Host.launch(com.zenvetro.ahbr.gp.MainActivity.class, true,
                Host::gameShown);
        // The next purchase completes with order GPA.1 and token tok1, which the check request
        // must then carry as google_order and token.
        InAppBillingService.completeNextPurchase("GPA.1", "tok1", "sig");

        // Command 1006 carries product gem.60, uid 7 and game order go-1, all expected in the
        // order form. The wait is on the check, the flow's last request.
        AGMHelper.getInstance().onCommand("1006@gem.60@7@go-1");
        ApiRulesTest.await(CHECK, 1);

        Map<String, String> order = ApiRulesTest.sent(ORDER);
        assertEquals("gem.60", order.get("product_id"));
        assertEquals("7", order.get("uid"));
        assertEquals("go-1", order.get("game_order"));
        assertEquals("BRL", order.get("currency"));
        Map<String, String> check = ApiRulesTest.sent(CHECK);
        assertEquals("tok1", check.get("token"));
        assertEquals("GPA.1", check.get("google_order"));
        assertEquals("7", check.get("uid"));
        // An empty list shows the purchase was consumed after the successful check.
        assertTrue(owned().isEmpty());
        List<String> said = ShadowLog.getLogsForTag("AGMTester").stream().map(l -> l.msg).collect(Collectors.toList());
        // AGMTester log lines give the listener calls in order: order success before check
        // success, and no check failure.
        assertTrue(said.indexOf("BuyListener -> orderSuccess()") < said.indexOf("BuyListener -> payCheckSuccess()"));
        assertFalse(said.contains("BuyListener -> payCheckFail()"));
    }

    @Test
    public void failuresAreReportedAndFailedCheckIsKeptAndRecheckedOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity demo = controller.get();
        // order refused: no purchase
        ApiRulesTest.answers.put(ORDER, "{\"status\":\"500\"}");
        demo.findViewById(R.id.tv_googlePay).performClick();
        ApiRulesTest.await(ORDER, 1);
        assertEquals("订单生成失败", ShadowToast.getTextOfLatestToast());
        // purchase cancelled: nothing to check
        ApiRulesTest.answers.put(ORDER, "{\"status\":\"200\",\"order_id\":\"o1\"}");
        demo.findViewById(R.id.tv_googlePay).performClick();
        // The count is 2 because seen still holds the refused order.
        ApiRulesTest.await(ORDER, 2);
        assertEquals("发奖未成功", ShadowToast.getTextOfLatestToast());
        assertNull(ApiRulesTest.sent(CHECK));
        // paid, but the server's check fails: kept for PayCheckThread, purchase still owned
        ApiRulesTest.answers.put(CHECK, "{\"status\":\"400\"}");
        InAppBillingService.completeNextPurchase("GPA.2", "tok2", "sig");
        demo.findViewById(R.id.tv_googlePay).performClick();
        ApiRulesTest.await(CHECK, 1);
        assertEquals("发奖未成功", ShadowToast.getTextOfLatestToast());
        // The purchase stays owned and is stored in pay_checks with token tok2, a retry count of 3
        // and no time field.
        assertEquals(1, owned().size());
        JSONArray kept = new JSONArray((String) SPUtils.getParam(demo, "pay_checks", ""));
        assertEquals(1, kept.length());
        assertEquals("tok2", kept.getJSONObject(0).getString("token"));
        assertEquals(3, kept.getJSONObject(0).getInt("pay_checks_times"));
        assertFalse(kept.getJSONObject(0).has("time"));
        // back in the app: the owned purchase is checked again and consumed
        ApiRulesTest.answers.put(CHECK, "{\"status\":\"200\"}");
        controller.pause().resume();
        // The count is 2: the failed check plus the one made when the activity came back.
        ApiRulesTest.await(CHECK, 2);
        assertEquals("发奖成功", ShadowToast.getTextOfLatestToast());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void pagSmileCheckSendsGameOrderAndReportsResult() throws Exception {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An order is placed first with the default o1 answer before the test button is used.
        demo.findViewById(R.id.tv_googlePay).performClick();
        ApiRulesTest.await(ORDER, 1);
        demo.findViewById(R.id.tv_test).performClick();
        // The test button sends game order 20190311iuNKZZf11108 to /Api/check. The default answer
        // gives the success toast, and a 400 answer gives the failure toast.
        ApiRulesTest.await("/Api/check", 1);
        assertEquals("20190311iuNKZZf11108", ApiRulesTest.sent("/Api/check").get("game_order"));
        assertEquals("发奖成功", ShadowToast.getTextOfLatestToast());
        ApiRulesTest.answers.put("/Api/check", "{\"status\":\"400\"}");
        demo.findViewById(R.id.tv_test).performClick();
        ApiRulesTest.await("/Api/check", 2);
        assertEquals("发奖未成功", ShadowToast.getTextOfLatestToast());
    }
}
