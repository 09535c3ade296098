/*
 * Runs the web login end to end. The game's login command or the demo's button opens
 * WebViewActivity, and the test calls its JavaScript bridge as the page script would. The test
 * then builds the sign-in activity that the bridge started for a result and feeds that result
 * back. Finally it checks the request the mock server saw, whether the page finished and what
 * SPUtils stored, with the static test accounts cleared after each test.
 */
package com.zenvetro.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norlavex.lib.Host;
import com.norlavex.manager.components.AGMHelper;
import com.zenvetro.sdk.MainActivity;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.service.GoogleGameLogin;
import com.zenvetro.sdk.net.ApiRulesTest;
import com.zenvetro.sdk.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import okhttp3.mockwebserver.MockWebServer;

/** The login page's bridge starts a login; the server's answer is stored and reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
    /**
     * USER carries status as the string "200"; its uid, token and gidloginid are the values the
     * tests find stored.
     */
    private static final String USER = "{\"status\":\"200\",\"uid\":\"7\",\"token\":\"tk\",\"gidloginid\":\"g9\"}";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = ApiRulesTest.serve();
    }

    @After
    public void tearDown() throws Exception {
        LoginManager.setTestAccount(null, null, null, null);
        GoogleSignIn.setTestAccount(null, null, null, null, null, null);
        AccountKit.setTestAccount(null, null);
        server.shutdown();
    }

    /** The login page the activity opened, created as the system would. */
    private static WebViewActivity page(Activity from) {
        Intent intent;
        // Implicit intents have no component and are skipped until the first explicit one.
        // getNextStartedActivity gives null once its queue is empty, so the loop throws a
        // NullPointerException if no explicit intent was started.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page's script calls the bridge (off the UI thread); the system runs the sign-in screen and returns its result. */
    private static void login(Activity page, Consumer<WebViewActivity.LoginBridge> call) throws Exception {
        WebViewActivity.LoginBridge bridge = (WebViewActivity.LoginBridge) shadowOf(Constant.wv).getJavascriptInterface("android");
        // Bridge methods are called from a JavaScript thread rather than the main thread, so the
        // call runs on its own thread. That thread is joined before the main looper is idled to
        // run whatever it posted.
        Thread js = new Thread(() -> call.accept(bridge));
        js.start();
        js.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in screen is built from its own intent's class, and its result code and data
        // are handed back to the page as the platform would.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName())
                .asSubclass(Activity.class), asked.intent).setup().get();
        shadowOf(page).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void facebookLoginFromGameRunsLoginScript() throws Exception {
        Host.storage(2048);
        com.zenvetro.ahbr.gp.MainActivity game = Host.launch(com.zenvetro.ahbr.gp.MainActivity.class, true,
                Host::gameShown);
        ApiRulesTest.answers.put("/Pt/getfbandroiddata", USER);
        LoginManager.setTestAccount("fb1", "fbtoken", "Ana", "ana@example.com");
        // Only engine lines logged after this mark are searched below.
        int mark = Host.engine(0).size();

        // The command names Login_callback. The script run at the end calls that name with the
        // token tk and the uid 7 from USER.
        AGMHelper.getInstance().onCommand("1001@Login_callback");
        Host.settle(game, true, () -> true, 0);
        WebViewActivity page = page(game);
        assertEquals(Constant.LOAD_AK_URL, shadowOf(Constant.wv).getLastLoadedUrl());
        login(page, WebViewActivity.LoginBridge::facebookLogin);
        ApiRulesTest.await("/Pt/getfbandroiddata", 1);

        assertEquals("fb1", ApiRulesTest.sent("/Pt/getfbandroiddata").get("facebook_id"));
        // A 200 answer finishes the page.
        assertTrue(page.isFinishing());
        assertTrue(Host.engine(mark).contains("engine: nativeRunScript(Login_callback, tk|20|7|||)"));
        assertEquals("7", SPUtils.getParam(game, "uid", ""));
        assertEquals("tk", SPUtils.getParam(game, "token", ""));
        assertEquals("g9", SPUtils.getParam(game, "gidloginid", ""));
        // login_data_status records the provider: FB here, GO for Google and AK for AccountKit
        // below.
        assertEquals("FB", SPUtils.getParam(game, "login_data_status", ""));
    }

    @Test
    public void googleAndPhoneLoginFromDemoStoreUser() throws Exception {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiRulesTest.answers.put("/Pt/getgoogle", USER);
        GoogleSignIn.setTestAccount("go1", "bo@example.com", "Bo Li", "Bo", "Li", null);
        demo.findViewById(R.id.tv_webview).performClick();
        WebViewActivity page = page(demo);
        login(page, WebViewActivity.LoginBridge::googleLogin);
        ApiRulesTest.await("/Pt/getgoogle", 1);
        assertEquals("go1", ApiRulesTest.sent("/Pt/getgoogle").get("person_id"));
        assertTrue(page.isFinishing());
        // The demo toasts its success text with the uid.
        assertEquals("登录成功：7", ShadowToast.getTextOfLatestToast());
        assertEquals("GO", SPUtils.getParam(demo, "login_data_status", ""));

        demo.findViewById(R.id.tv_fbLogout).performClick();
        // The phone login answers with uid 8, so the stored uid shows that the second login
        // replaced the first.
        ApiRulesTest.answers.put("/Pt/getaccountkit", USER.replace("\"7\"", "\"8\""));
        AccountKit.setTestAccount("ak1", "+5511999");
        demo.findViewById(R.id.tv_webview).performClick();
        page = page(demo);
        login(page, WebViewActivity.LoginBridge::phoneLogin);
        ApiRulesTest.await("/Pt/getaccountkit", 1);
        assertEquals("+5511999", ApiRulesTest.sent("/Pt/getaccountkit").get("phone_number"));
        assertTrue(page.isFinishing());
        assertEquals("8", SPUtils.getParam(demo, "uid", ""));
        assertEquals("AK", SPUtils.getParam(demo, "login_data_status", ""));
    }

    @Test
    public void cancelledOrRejectedLoginKeepsPageAndStoresNothing() throws Exception {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        demo.findViewById(R.id.tv_webview).performClick();
        WebViewActivity page = page(demo);
        // No Facebook or AccountKit account is set by this test, so these logins and the cancelled
        // Google result send no request.
        login(page, WebViewActivity.LoginBridge::facebookLogin);
        login(page, WebViewActivity.LoginBridge::phoneLogin);
        page.onActivityResult(GoogleGameLogin.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        // settle runs with a condition that never holds before the server is checked for requests.
        Host.settle(demo, true, () -> false, 300);
        assertNull(ApiRulesTest.sent("/Pt/getfbandroiddata"));
        assertNull(ApiRulesTest.sent("/Pt/getaccountkit"));

        ApiRulesTest.answers.put("/Pt/getgoogle", "{\"status\":\"400\",\"uid\":\"7\"}");
        GoogleSignIn.setTestAccount("go1", "bo@example.com", "Bo Li", "Bo", "Li", null);
        login(page, WebViewActivity.LoginBridge::googleLogin);
        ApiRulesTest.await("/Pt/getgoogle", 1);
        // Status "400" with a uid still counts as rejected: the page stays open and nothing is
        // stored.
        assertFalse(page.isFinishing());
        assertEquals("", SPUtils.getParam(demo, "uid", ""));
        assertEquals("", SPUtils.getParam(demo, "login_data_map", ""));
    }
}
