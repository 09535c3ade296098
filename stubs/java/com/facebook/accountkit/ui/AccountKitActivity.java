// Stand-in for the Account Kit login screen: shows nothing and answers at once with the test
// account, or as cancelled when no test set one (see AccountKit.logIn).
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    private static final String TAG = "AccountKitActivity";

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    // The result Intent's extra holding the AccountKitLoginResult.
    private static final String LOGIN_RESULT = "account_kit_log_in_result";

    public enum ResponseType {
        /** The login answers an access token. */
        TOKEN,
        /** The login answers an authorization code for the app's server. */
        AUTHORIZATION_CODE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        if (configuration != null) {
            Log.d(TAG, "login by " + configuration.getLoginType());
        }
        AccountKitLoginResult result = AccountKit.logIn(configuration == null ? null : configuration.getResponseType());
        boolean ok = result.getError() == null && !result.wasCancelled();
        setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(LOGIN_RESULT, result));
        finish();
    }
}
