// Stand-in for the Facebook login SDK: no real sign-in here. The login screen cancels unless a
// test set an account with setTestAccount; the result comes back through the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final String TAG = "LoginManager";

    // Request code of the stand-in login screen.
    static final int REQUEST_CODE = 0xFB01;
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_EMAIL = "email";

    private static LoginManager instance;
    // The account the login screen signs in, as the extras of its result; null: it cancels.
    static Bundle testAccount;

    // The account of the current session, from the last successful login until logOut.
    private AccessToken currentToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** For tests only: the account the next logins return; a null userId makes them cancel. */
    public static void setTestAccount(String userId, String token, String name, String email) {
        if (userId == null) {
            testAccount = null;
            return;
        }
        testAccount = new Bundle();
        testAccount.putString(EXTRA_USER_ID, userId);
        testAccount.putString(EXTRA_TOKEN, token);
        testAccount.putString(EXTRA_NAME, name);
        testAccount.putString(EXTRA_EMAIL, email);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Anything but an OK result with a user id ends in onCancel here, because this
                // stub never calls onError; the SDK reports failed logins through onError.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)) {
                    currentToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                            data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
                    Log.d(TAG, "login succeeded: " + currentToken);
                    callback.onSuccess(new LoginResult(currentToken));
                } else {
                    Log.d(TAG, "login cancelled");
                    callback.onCancel();
                }
            }
        });
    }

    /** Opens the stand-in login screen; its result must reach CallbackManager.onActivityResult. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only forgets this manager's token; the SDK's logOut also clears the current AccessToken and
     * Profile.
     */
    public void logOut() {
        Log.d(TAG, "logOut: " + currentToken);
        currentToken = null;
    }
}
