/*
 * Sends a JSON POST synchronously over HttpURLConnection and hands the outcome to a callback on
 * the calling thread. doPost writes the UTF-8 body, reads the response or error body with
 * readString, disconnects, and only then calls back. The requestType and the sent JSON are passed
 * through unchanged, so one callback can serve several kinds of request.
 */
package com.norlavex.support.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class NetUtil {
    /**
     * 15 seconds, applied both to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public interface OnResponseCallback {
        void onResponse(int requestType, int responseCode, String responseResult, String requestParam);
    }

    /**
     * POSTs params as a JSON body to url, blocking the calling thread, then reports the HTTP code
     * and body. On a network error the code is -1 and the body is the error message.
     */
    public static void doPost(int requestType, String url, JSONObject params, OnResponseCallback callback) {
        // params must not be null; it is serialized once and used both as the body and as the echo
        // to the callback.
        String requestParam = params.toString();
        int responseCode;
        String responseResult;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            byte[] body = requestParam.getBytes(UTF_8);
            // The fixed length sets Content-Length and lets the body be streamed without
            // buffering.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
                out.flush();
            } finally {
                out.close();
            }

            responseCode = connection.getResponseCode();
            // For codes 400 and above, the body is on the error stream, because getInputStream
            // throws there.
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseResult = readString(in);
        } catch (IOException e) {
            // getMessage can be null, so responseResult can be null in this case.
            responseCode = -1;
            responseResult = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback runs after the finally block, so the connection is already closed and the
        // thread stays blocked until the callback returns.
        if (callback != null) {
            callback.onResponse(requestType, responseCode, responseResult, requestParam);
        }
    }

    private static String readString(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream can return null when the server sent no body; this becomes "".
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }
}
