/*
 * Drives the SDK demo activity under Robolectric by clicking each button in turn. The three
 * sign-in clicks also get their started result screen run and answered. After every click the test
 * waits until the expected request reached the mock server or the expected toast appeared. Test
 * accounts for the sign-in libraries and a canned Facebook login answer are set before the clicks.
 * Click order matters: later steps read the uid that login stored and check that logout cleared
 * it.
 */
package com.zenvetro.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.kochava.base.Tracker;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The SDK's demo screen and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenTest {
    private MainActivity demo;
    private ReportTest.Net net;

    /** Runs the screen the activity started for a result (a stand-in sign-in screen) and hands its result back. */
    public static void answer(Activity activity) throws Exception {
        ShadowActivity.IntentForResult sent;
        do { // past the system's permission screens
            sent = shadowOf(activity).getNextStartedActivityForResult();
        } while (sent.intent.getComponent() == null);
        // Builds the screen class the intent names, passing that same intent. setup() takes it
        // through create, start and resume so it can set its result.
        Activity screen = Robolectric.buildActivity(Class.forName(sent.intent.getComponent().getClassName())
                .asSubclass(Activity.class), sent.intent).setup().get();
        // Hands the screen's result code and data back as the answer to that exact intent, which
        // drives the activity's onActivityResult.
        shadowOf(activity).receiveResult(sent.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Only the three sign-in buttons start a result screen that must be answered before waiting.
     * Every other button goes straight to the wait, which fails with everything seen if done never
     * holds.
     */
    private void click(int id, BooleanSupplier done) throws Exception {
        demo.findViewById(id).performClick();
        if (id == R.id.tv_fbLogin || id == R.id.tv_phone_login || id == R.id.tv_google_login) {
            answer(demo);
        }
        net.await(demo, done);
    }

    /**
     * String.valueOf turns a missing toast into "null", so the prefix check returns false instead
     * of throwing.
     */
    private static boolean toast(String text) {
        return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(text);
    }

    @Test
    public void demoScreenStartsAndInitialisesSdk() throws Exception {
        net = new ReportTest.Net();
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup must produce both the device report and the expected toast before the view
        // check.
        net.await(demo, () -> net.has("/Pt/getandroid") && toast("授权失败！"));
        assertTrue(demo.findViewById(R.id.tv_test).isShown());
        net.server.shutdown();
    }

    @Test
    public void eachButtonDoesItsJob() throws Exception {
        net = new ReportTest.Net();
        demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test accounts let each sign-in library return at once. The canned answer gives the
        // Facebook login the uid u1 that later steps read.
        LoginManager.setTestAccount("fb1", "tk", "Ann", "a@x");
        AccountKit.setTestAccount("ak1", "+5511");
        GoogleSignIn.setTestAccount("g1", "g@x", "G", "G", "X", null);
        net.answer("/Pt/getfbandroiddata", "{status:200,uid:u1,gidloginid:g,token:t}");

        click(R.id.tv_fbLogin, () -> net.has("/Pt/getfbandroiddata", "facebook_id=fb1", "type=1"));
        click(R.id.tv_phone_login, () -> net.has("/Pt/getaccountkit", "accountkit_id=ak1", "phone_number=+5511"));
        click(R.id.tv_google_login, () -> net.has("/Pt/getgoogle", "person_id=g1", "email=g@x"));
        // The uid is still u1 after the phone and Google logins, whose default answers carry no
        // uid.
        assertEquals("u1", SPUtils.getParam(demo, "uid", ""));
        click(R.id.tv_fbLogout, () -> toast("退出成功！") && SPUtils.getParam(demo, "uid", "").equals(""));
        // The web view button is judged by the activity it started, so its wait needs no
        // condition.
        click(R.id.tv_webview, () -> true);
        assertEquals(WebViewActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        click(R.id.tv_uploadSid, () -> toast("选服信息上报请求成功->") && net.has("/Pt/getsid", "lastsid=1"));
        click(R.id.tv_order, () -> toast("下单请求成功->") && net.has("/Api/order", "product_id=tecnofut.zenvetro.15007"));
        click(R.id.tv_googlePay, () -> toast("订单生成失败") && net.has("/Api/order", "product_id=ah.zenvetro.2001"));
        click(R.id.tv_create_role, () -> toast("创建角色上报请求成功->") && net.has("/Pt/userinfo", "rid=rid0001"));
        click(R.id.tv_up_grade, () -> toast("升级上报请求成功->") && net.has("/Pt/userup", "grade=2"));
        click(R.id.tv_tongji, () -> toast("埋点上报请求成功->"));
        // The ad group name in this attribution is what the next button's toast must show as its
        // source.
        Tracker.setTestAttribution("{adgroup_name:fb_x}");
        click(R.id.tv_kochava, () -> toast("source=fb_x"));
        click(R.id.tv_test, () -> net.has("/Api/check", "game_order=20190311iuNKZZf11108"));
        // Keeps the last permission request, so a different object after the share click shows
        // that it asked again; that new request must use code 1.
        ShadowActivity.PermissionsRequest asked = shadowOf(demo).getLastRequestedPermission();
        click(R.id.tv_send_share, () -> shadowOf(demo).getLastRequestedPermission() != asked);
        assertEquals(1, shadowOf(demo).getLastRequestedPermission().requestCode);
        net.server.shutdown();
    }
}
