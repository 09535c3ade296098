/*
 * Checks stored-login handling in the game launched through Host. setUp seeds shared preferences
 * as an earlier Google login would leave them, starts ApiRulesTest's mock server with a Google
 * login answer, and launches the game. Engine commands then go through AGMHelper. A stored login
 * must be resent to /Pt/getgoogle with a new time and passed to the engine's login callback.
 * Logout or change account must clear the stored keys, so the next login opens the web login page
 * instead.
 */
package com.zenvetro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.norlavex.lib.Host;
import com.norlavex.manager.components.AGMHelper;
import com.zenvetro.ahbr.gp.MainActivity;
import com.zenvetro.sdk.net.ApiRulesTest;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.view.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

/** A stored login logs in again at the game's login command; logout and change account forget it. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private MockWebServer server;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // serve() clears answers and seen, so the Google answer must be put after it.
        server = ApiRulesTest.serve();
        ApiRulesTest.answers.put("/Pt/getgoogle", "{\"status\":\"200\",\"uid\":\"7\",\"token\":\"tk2\",\"gidloginid\":\"g9\"}");
        // what an earlier run's Google login left
        Context ctx = RuntimeEnvironment.getApplication();
        SPUtils.putParam(ctx, "login_data_map", "{\"gameid\":\"20\",\"person_id\":\"go1\",\"time\":\"1\"}");
        SPUtils.putParam(ctx, "login_data_status", "GO");
        SPUtils.putParam(ctx, "uid", "7");
        SPUtils.putParam(ctx, "token", "tk");
        // Storage and launch come after the preferences are seeded, so the game starts with the
        // stored login in place.
        Host.storage(2048);
        game = Host.launch(MainActivity.class, true,
                Host::gameShown);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent started() {
        // Runs the game's pending work once, with an always-true condition and no wait. It returns
        // the first started intent that names a component, skipping component-less ones; the
        // result is null when none was started.
        Host.settle(game, true, () -> true, 0);
        Intent next;
        do {
            next = shadowOf(game).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private void assertForgotten() {
        // An empty string means a key is absent or was cleared, and both pass.
        for (String key : new String[]{"uid", "token", "gidloginid", "login_data_map"}) {
            assertEquals(key, "", SPUtils.getParam(game, key, ""));
        }
    }

    @Test
    public void storedLoginLogsInAgainAndChangeAccountOpensPage() throws Exception {
        // Engine log size before the command, so only lines logged after it are searched.
        int mark = Host.engine(0).size();
        AGMHelper.getInstance().onCommand("1001@Login_callback");
        assertNull(started());
        ApiRulesTest.await("/Pt/getgoogle", 1);
        Map<String, String> form = ApiRulesTest.sent("/Pt/getgoogle");
        assertEquals("go1", form.get("person_id"));
        // The resent form must carry a fresh time, not the stored "1".
        assertNotEquals("1", form.get("time"));
        // The callback argument joins token tk2 from the answer, game id 20 from the stored map
        // and uid 7.
        assertTrue(Host.engine(mark).contains("engine: nativeRunScript(Login_callback, tk2|20|7|||)"));
        assertEquals("tk2", SPUtils.getParam(game, "token", ""));

        AGMHelper.getInstance().onCommand("1004");
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        assertForgotten();
    }

    @Test
    public void logoutForgetsLoginSoNextLoginOpensPage() throws Exception {
        AGMHelper.getInstance().onCommand("1002");
        assertNull(started());
        assertForgotten();
        AGMHelper.getInstance().onCommand("1001@Login_callback");
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        // Null from sent() shows no Google login request was made after logout.
        assertNull(ApiRulesTest.sent("/Pt/getgoogle"));
    }
}
