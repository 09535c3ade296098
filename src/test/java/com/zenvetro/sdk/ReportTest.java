/*
 * Checks the SDK's reports to its servers in two ways. One path is role creation, level-up, server
 * choice and VIP commands written into commands.txt. The other is direct XCloudService calls for
 * analytics and server choice. Net, also used by other tests, rewrites every request of
 * OkHttpUtils' client to a local MockWebServer, records it as path plus decoded form, and answers
 * from a per-path table. Tests wait with Net.await until the expected requests are recorded,
 * assert fields with Net.has, and read Facebook app events from AppEventsLogger.LOGGED_EVENTS.
 */
package com.zenvetro.sdk;

import static org.junit.Assert.*;

import android.provider.Settings;

import com.facebook.appevents.AppEventsLogger;
import com.norlavex.lib.Host;
import com.norlavex.support.components.EglsBase;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.*;

/** The role, server, VIP and analytics reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** The SDK's servers: its client is routed here; answers by path, else status 200; seen as "path?&form&". */
    public static final class Net extends Dispatcher {
        public final MockWebServer server = new MockWebServer();
        /**
         * Canned answers keyed by exact request path. ConcurrentHashMap is used because the server
         * thread reads it while the test writes.
         */
        public final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
        /**
         * Each request is stored as path, "?&", form, "&". The ampersands around the form let
         * has() match whole fields, so "&grade=1&" is not found in "…&grade=13&…".
         */
        public final List<String> seen = new CopyOnWriteArrayList<>();

        public Net() throws Exception {
            server.setDispatcher(this);
            // Every call keeps its path and query but gets the mock server's scheme, host and
            // port, so the SDK's own addresses are not contacted.
            OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url()
                    .newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build()).build())).build());
        }

        public void answer(String path, String json) {
            answers.put(path, new MockResponse().setBody(json));
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String body = request.getBody().readUtf8();
            // Bodies starting with "--" (multipart) are kept raw. Others are URL-decoded, so
            // "name=a%20b" is recorded as "name=a b".
            seen.add(request.getPath() + "?&" + (body.startsWith("--") ? body : URLDecoder.decode(body)) + "&");
            // A path with no canned answer gets {status:200}, a success body with no other fields.
            return answers.getOrDefault(request.getPath(), new MockResponse().setBody("{status:200}"));
        }

        /** Lets the activity's looper and the workers run until done, which must then hold. */
        public void await(android.app.Activity activity, BooleanSupplier done) {
            // Host.settle runs the looper and workers with a 10000 limit. The assertion afterwards
            // makes a timeout fail with every seen request as its message.
            Host.settle(activity, false, done, 10000);
            assertTrue(seen.toString(), done.getAsBoolean());
        }

        /** A share listener that keeps what was shared, or the error. */
        public CallBackListener listener(String[] got) {
            return new CallBackListener() {
                public void onSuccess(String result) {
                    got[0] = result;
                }

                public void onCancel() {}

                public void onError(String error) {
                    got[0] = "error " + error;
                }
            };
        }

        /** Whether a request to the path carried all the given "key=value" fields. */
        public boolean has(String path, String... fields) {
            // For example, "/Pt/getsid?&lastsid=7&uid=u1&" matches has("/Pt/getsid", "uid=u1").
            // Requiring "?" right after the path keeps longer paths with the same prefix out. With
            // no fields, any request to the path matches.
            return seen.stream().anyMatch(s -> s.startsWith(path + "?") && Arrays.stream(fields).allMatch(f -> s.contains("&" + f + "&")));
        }
    }

    /**
     * Joins each logged event as name:active-parameter; so one regex can check both order and
     * values.
     */
    private static String events() {
        String s = "";
        for (AppEventsLogger.Event e : AppEventsLogger.LOGGED_EVENTS) {
            s += e.name + ":" + e.parameters.getString("active") + ";";
        }
        return s;
    }

    @Test
    public void engineRoleCommandsReachTheServers() throws Exception {
        Host.reset();
        Host.storage(2048);
        Net net = new Net();
        android.app.Activity game = Host.launch(com.zenvetro.ahbr.gp.MainActivity.class, true, Host::gameShown);
        SPUtils.putParam(game, "uid", "u1");
        AppEventsLogger.LOGGED_EVENTS.clear();
        // Each line is a four-digit command code followed by "@"-joined role fields r1, Hero, 7,
        // mage, which the test later finds as rid, rolename, sid and profession. The fields after
        // them are later expected as grade 1 and dph 5 from the 1012 line, and grade 13 and vip 2
        // from a 13@…@2 line.
        String role = "@r1@Hero@7@mage@";
        Files.write(Paths.get(EglsBase.externalFileDir, "commands.txt"), Arrays.asList("1011" + role + "12@900@30@2",
                "1012" + role + "1@100@5@0", "1015" + role + "13@900@30@2", "1016" + role + "13@900@30@2", "1017" + role + "13@900@30@3"));
        Host.frames(1);
        // Waits for the mainclass=3 and mainclass=6 reports. The remaining reports are then
        // asserted as already seen.
        net.await(game, () -> net.has("/Pt/buried", "mainclass=3") && net.has("/Pt/buried", "mainclass=6"));

        assertTrue(net.has("/Pt/userinfo", "uid=u1", "rid=r1", "rolename=Hero", "sid=7", "profession=mage", "grade=1", "dph=5"));
        assertTrue(net.has("/Pt/buried", "mainclass=4", "rid=r1", "uid=u1", "mark="));
        assertTrue(net.has("/Pt/userup", "grade=13", "vip=2"));
        assertTrue(net.has("/Pt/buried", "mainclass=5", "subclass=13"));
        assertTrue(net.has("/Pt/getsid", "lastsid=7", "uid=u1", "source=Google play"));
        assertTrue(net.has("/Pt/buried", "mainclass=6", "subclass=3", "sid=7"));
        assertEquals("7", SPUtils.getParam(game, "sid", ""));
        // The regex fixes the order: create role first, level 13 second, and VIP 3 later, with any
        // events between the last two.
        assertTrue(events(), events().matches("create role:create role;Level achieved:level_13;.*VIP level achieved:VIP 3 achieved;.*"));
        net.server.shutdown();
    }

    @Test
    public void unknownEventsFailedServerChoiceAndDeviceMark() throws Exception {
        Net net = new Net();
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ANDROID_ID dev9 is what the analytics request must carry as mark.
        Settings.Secure.putString(demo.getContentResolver(), Settings.Secure.ANDROID_ID, "dev9");
        String[] result = new String[1];
        XCloudService service = new XCloudService() {
            public void onFail(String msg) {
                result[0] = "fail " + msg;
            }

            public void onSuccess(String msg) {
                result[0] = "ok";
            }
        };
        AppEventsLogger.LOGGED_EVENTS.clear();
        // Event 7 is expected to send nothing and log no Facebook event. Event 1 sends one
        // mainclass=1 request and logs the single event. The wait ends at the first callback.
        service.sendAnalytics("r1", 7, "");
        service.sendAnalytics("r1", 1, "");
        net.await(demo, () -> result[0] != null);
        assertTrue(net.has("/Pt/buried", "mainclass=1", "mark=dev9"));
        assertFalse(net.has("/Pt/buried", "mainclass=7"));
        assertEquals(1, AppEventsLogger.LOGGED_EVENTS.size());

        // A status 500 answer to server choice: the callback gets "fail" plus the raw body, yet
        // sid 9 is still stored and no mainclass=3 report goes out.
        net.answer("/Pt/getsid", "{status:500}");
        result[0] = null;
        service.getSidInfo("9");
        net.await(demo, () -> result[0] != null);
        assertEquals("fail {status:500}", result[0]);
        assertEquals("9", SPUtils.getParam(demo, "sid", ""));
        assertFalse(net.has("/Pt/buried", "mainclass=3"));
        net.server.shutdown();
    }
}
