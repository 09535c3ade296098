/*
 * Provides the mock server the SDK tests share and checks APIUser's request signing and success
 * rule. serve() resets the static answers and seen, starts a MockWebServer and points OkHttpUtils'
 * client at it. Tests then send, wait with await() until the request and its callback are done,
 * and read the form back with sent(). Because both tables are static, serve() must come before a
 * test puts its answers.
 */
package com.zenvetro.sdk.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Request signing and answer status rules; also the SDK tests' server (answers by path, status 200 by default). */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {
    /**
     * Answer body per exact path. A value "HTTP n" instead makes the server reply with status code
     * n; for "HTTP 500", substring(5) gives "500".
     */
    public static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order across the test; sent() searches it from the end.
     */
    public static final List<RecordedRequest> seen = new CopyOnWriteArrayList<>();

    public static MockWebServer serve() throws Exception {
        answers.clear();
        seen.clear();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                seen.add(request);
                String body = answers.getOrDefault(request.getPath(), "{\"status\":\"200\"}");
                return body.startsWith("HTTP ") ? new MockResponse().setResponseCode(Integer.parseInt(body.substring(5)))
                        : new MockResponse().setBody(body);
            }
        });
        server.start();
        // Keeps each call's path and query but sends it to the mock server over plain http.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build())
                .build())).build());
        return server;
    }

    /** Idles the UI thread until count requests reached path and every call's answer was handed on. */
    public static void await(String path, int count) throws Exception {
        // Ten-second limit, after which the AssertionError below is thrown.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both must hold: enough requests to the path have arrived and OkHttp has no running
            // call, so the response callback has been posted. The second idle then runs that
            // posted callback.
            if (seen.stream().filter(r -> r.getPath().equals(path)).count() >= count
                    && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer from " + path);
    }

    /** The form of the last request to path, or null. */
    public static Map<String, String> sent(String path) throws Exception {
        // Scans backwards so the latest request to the path wins.
        for (int i = seen.size() - 1; i >= 0; i--) {
            if (seen.get(i).getPath().equals(path)) {
                Map<String, String> form = new LinkedHashMap<>();
                // Reads a clone, leaving the recorded body readable for later calls. Pairs split
                // on the first "=" only, and a pair without "=" maps to "". An empty body gives
                // one entry, key "" with value "".
                for (String pair : seen.get(i).getBody().clone().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                return form;
            }
        }
        return null;
    }

    private static String md5(String s) throws Exception {
        // Signum 1 keeps the digest positive, and %032x zero-pads so a digest with leading zero
        // bytes still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    private static final Map<String, String> got = new ConcurrentHashMap<>();

    /**
     * Stores the outcome in got under the path as "ok " or "fail " plus the response. Each call
     * uses its own path because await counts requests since serve().
     */
    private static void send(Map<String, String> param, String[] sort, String path) throws Exception {
        APIUser.ins().sendParam(param, sort, "https://api.sample-sdk.example" + path, path, new BaseJsonRes() {
            @Override
            public void onMySuccess(String response) {
                got.put(path, "ok " + response);
            }

            @Override
            public void onMyFailure(String response) {
                got.put(path, "fail " + response);
            }
        });
        await(path, 1);
    }

    @Test
    public void signIsDoubleMd5OfSortedPairsAndKey() throws Exception {
        MockWebServer server = serve();
        // Reads APIUser's private key field by reflection so the expected sign can be computed
        // here.
        Field field = APIUser.class.getDeclaredField("key");
        field.setAccessible(true);
        String key = (String) field.get(APIUser.ins());
        Map<String, String> param = new HashMap<>();
        param.put("b", "2");
        param.put("A", "1 +");
        param.put("a", null);
        param.put("extra", "x");
        // Signed pairs follow String order, uppercase first: A, a, b, missing. A null value signs
        // as empty and a key absent from param as "null". extra is not in sort, so it is sent but
        // not signed, and missing is signed but not sent.
        send(param, new String[]{"b", "a", "missing", "A"}, "/s1");
        Map<String, String> form = sent("/s1");
        assertEquals(md5(md5("A=1 +&a=&b=2&missing=null&" + key)), form.remove("sign"));
        assertEquals("{A=1 +, a=, b=2, extra=x}", new java.util.TreeMap<>(form).toString());
        // With no params and a null sort, the sign is the double MD5 of the key alone.
        send(new HashMap<>(), null, "/s2");
        assertEquals(md5(md5(key)), sent("/s2").get("sign"));
        server.shutdown();
    }

    @Test
    public void onlyStatus200IsSuccess() throws Exception {
        MockWebServer server = serve();
        // Status 200 as a string or a number succeeds. Any other status, a missing status or
        // non-JSON fails, and either callback gets the raw body.
        String[][] cases = {{"/a", "{\"status\":\"200\",\"uid\":\"7\"}", "ok "}, {"/b", "{\"status\":200}", "ok "},
                {"/c", "{\"status\":\"400\"}", "fail "}, {"/d", "{\"uid\":\"7\"}", "fail "}, {"/e", "oops", "fail "}};
        for (String[] c : cases) {
            answers.put(c[0], c[1]);
            send(new HashMap<>(), null, c[0]);
            assertEquals(c[2] + c[1], got.get(c[0]));
        }
        // An HTTP error status fails with a message that mentions 500 rather than a body.
        answers.put("/f", "HTTP 500");
        send(new HashMap<>(), null, "/f");
        assertTrue(got.get("/f"), got.get("/f").startsWith("fail ") && got.get("/f").contains("500"));
        server.shutdown();
    }
}
