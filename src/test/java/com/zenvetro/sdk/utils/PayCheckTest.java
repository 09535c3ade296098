/*
 * Seeds the stored pay_checks list, starts MainActivity and steps its PayCheckThread through the
 * retries. Each check is posted to /Googlepay/check without its try counter, and the test
 * interrupts the thread to let it go on. At the end the test reads back what stays stored.
 */
package com.zenvetro.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetro.sdk.MainActivity;
import com.zenvetro.sdk.net.ApiRulesTest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

/** The pay check's retries: the stored failed checks are sent again at start-up, each with its tries counted down. */
@RunWith(RobolectricTestRunner.class)
public class PayCheckTest {
    private static final String CHECK = "/Googlepay/check";

    private static String entry(String token, Object times) {
        return "{\"app_id\":\"20\",\"game_order\":\"o1\",\"gid\":\"20\",\"google_order\":\"GPA\",\"package_name\":\"p\","
                + "\"product_id\":\"gem\",\"token\":\"" + token + "\",\"uid\":\"7\",\"pay_checks_times\":" + times + "}";
    }

    /** Ends the retry thread's wait once the answer of the running check was handed on. */
    private static Thread wake() {
        // get() throws when no PayCheckThread is alive, so wake must be called while the retries
        // are still running.
        Thread retry = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof PayCheckThread && t.isAlive())
                .findFirst().get();
        retry.interrupt();
        return retry;
    }

    @Test
    public void startUpRetriesStoredChecksAndCountsDown() throws Exception {
        MockWebServer server = ApiRulesTest.serve();
        Context ctx = RuntimeEnvironment.getApplication();
        // tokA has 3 tries, tokB has none, and tokC has the string "1", which still counts as one
        // try.
        SPUtils.putParam(ctx, "pay_checks", "[" + entry("tokA", 3) + "," + entry("tokB", 0) + "," + entry("tokC", "\"1\"") + "]");
        ApiRulesTest.answers.put(CHECK, "{\"status\":\"400\"}");

        Robolectric.buildActivity(MainActivity.class).setup();
        ApiRulesTest.await(CHECK, 1);
        Map<String, String> sent = ApiRulesTest.sent(CHECK);
        assertEquals("tokA", sent.get("token"));
        assertFalse(sent.containsKey("pay_checks_times"));
        assertTrue(Long.parseLong(sent.get("time")) > 1_500_000_000L);
        ApiRulesTest.answers.put(CHECK, "{\"status\":\"200\"}");
        wake();
        ApiRulesTest.await(CHECK, 2);
        // tokB is skipped, because its 0 tries leave nothing to send.
        assertEquals("tokC", ApiRulesTest.sent(CHECK).get("token"));
        // join waits up to 5000 ms for the thread to end before the stored list is read.
        wake().join(5000);

        assertEquals(2, ApiRulesTest.seen.stream().filter(r -> r.getPath().equals(CHECK)).count());
        JSONArray kept = new JSONArray((String) SPUtils.getParam(ctx, "pay_checks", ""));
        // Trace: tokA is sent, gets 400, drops from 3 to 2 tries and stays; tokB is dropped
        // unsent; tokC gets 200 and is removed.
        assertEquals(1, kept.length());
        assertEquals("tokA", kept.getJSONObject(0).getString("token"));
        assertEquals(2, kept.getJSONObject(0).getInt("pay_checks_times"));
        server.shutdown();
    }
}
