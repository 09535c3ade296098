/*
 * Checks that the game service polls the notify URL every 10 s, passes only 200 bodies to the
 * game's handler, and stops polling once destroyed. A MockWebServer answers the polls and is shut
 * down after each test. replies() reads the handler's bodies back from the AGMTester log, and
 * waitFor idles the main looper until one appears. The first test goes through AGMHelper: it binds
 * the service, points game.prop's notifyurl at the server and writes user.prop. The second starts
 * polling by sending message 1 to the service directly.
 */
package com.norlavex.manager.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.content.*;
import android.os.*;
import com.norlavex.lib.*;
import com.norlavex.manager.components.*;
import com.norlavex.support.components.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import okhttp3.mockwebserver.*;

/** The bound game service polls game.prop's notify URL every 10 s and hands 200 bodies back. */
@RunWith(RobolectricTestRunner.class)
public class PushPollTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The bodies the game's handler got, as it logs them. */
    private static List<String> replies() {
        String head = "AGMHelperHandler -> handleMessage():responseResult = ";
        return ShadowLog.getLogsForTag("AGMTester").stream().filter(l -> l.msg.startsWith(head))
                .map(l -> l.msg.substring(head.length())).collect(Collectors.toList());
    }

    private static void waitFor(long ms) throws InterruptedException {
        // The handler runs on the main looper, so the loop idles it every 20 ms and stops at the
        // first reply or at the deadline.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && replies().isEmpty(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pollsTheNotifyUrlAndHandsOkBodiesToTheGame() throws Exception {
        Host.reset();
        Host.storage(2048);
        // the system's part: the service behind AGMHelper's bindService
        AGMGameService service = Robolectric.buildService(AGMGameService.class).create().get();
        // The test registers the service's binder for the component AGMHelper binds to, so the
        // bind reaches this service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AGMGameService.class), service.onBind(null));
        TestActivity game = Host.launch(TestActivity.class, true, Host::gameShown);

        server.enqueue(new MockResponse().setBody("{\"msg\":\"hello\"}"));
        // The first poll gets a 200 JSON body, the second a 500.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        server.start();
        Path prop = new File(EglsBase.externalFileDir, "game.prop").toPath();
        // Only the notifyurl line is replaced; every other line of game.prop stays.
        List<String> lines = Files.readAllLines(prop).stream().map(l -> l.startsWith("notifyurl=")
                ? "notifyurl=" + server.url("/push/android/deliver") : l).collect(Collectors.toList());
        Files.write(prop, lines);
        Files.write(new File(EglsBase.externalFileDir, "user.prop").toPath(), Arrays.asList("roleId=r42", "language=3"));
        // The log is cleared so replies() sees only what this poll produces.
        ShadowLog.clear();

        AGMHelper.getInstance().startNotificationService(game);
        shadowOf(Looper.getMainLooper()).idle();
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        long polled = System.currentTimeMillis();
        assertEquals("POST /push/android/deliver HTTP/1.1", first.getRequestLine());
        JSONObject body = new JSONObject(first.getBody().readUtf8());
        // The game name comes from game.prop and roleId from user.prop; the test expects
        // language=3 to give locale zh_TW.
        assertEquals("demo r42 zh_TW", body.getString("game") + " " + body.getString("roleId") + " " + body.getString("locale"));
        waitFor(5000);
        assertEquals(Arrays.asList("{\"msg\":\"hello\"}"), replies());

        // the next poll comes 10 s later; a non-200 answer is not handed on
        ShadowLog.clear();
        RecordedRequest second = server.takeRequest(15, TimeUnit.SECONDS);
        // The 9500 ms threshold leaves timing slack around the 10 s period.
        assertTrue(second != null && System.currentTimeMillis() - polled >= 9500);
        waitFor(1000);
        assertTrue(replies().isEmpty());
        service.onDestroy();
    }

    @Test
    public void aDestroyedServicePollsNoMore() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        // The host is set directly because this test writes no game.prop.
        AGMBase.notificationHost = server.url("/push/android/deliver").toString();
        AGMGameService service = Robolectric.buildService(AGMGameService.class).create().get();
        new Messenger(service.onBind(null)).send(Message.obtain(null, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        service.onDestroy();
        // A 12 s wait outlasts one 10 s period, so a null result shows no poll came after the
        // destroy.
        assertNull(server.takeRequest(12, TimeUnit.SECONDS));
    }
}
