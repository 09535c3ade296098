// Stand-in for the Facebook Graph API "me" request: no network call; it answers the fields of
// the test account the access token carries.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "GraphRequest";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** "fields" (comma separated) chooses the fields of the answer. */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, like the real request's callback. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || TextUtils.isEmpty(accessToken.getToken())) {
                    Log.w(TAG, "executeAsync: no signed-in account");
                    callback.onCompleted(null, new GraphResponse(new FacebookException("No signed-in account for the me request")));
                    return;
                }
                try {
                    callback.onCompleted(answer(), new GraphResponse(null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException(e.toString())));
                }
            }
        });
    }

    // The account's known fields (id, name, email) that the "fields" parameter asks for; all of
    // them when it asks for none. Fields the account does not have are left out.
    private JSONObject answer() throws JSONException {
        // Only id, name and email can appear in the answer, taken from the token rather than from
        // the Graph API.
        Map<String, String> account = new LinkedHashMap<>();
        account.put("id", accessToken.getUserId());
        account.put("name", accessToken.getName());
        account.put("email", accessToken.getEmail());
        String fields = parameters == null ? null : parameters.getString("fields");
        List<String> asked = TextUtils.isEmpty(fields)
                ? Arrays.asList(account.keySet().toArray(new String[0]))
                : Arrays.asList(fields.split(","));
        JSONObject me = new JSONObject();
        for (String field : asked) {
            String value = account.get(field.trim());
            if (value != null) {
                me.put(field.trim(), value);
            }
        }
        return me;
    }
}
