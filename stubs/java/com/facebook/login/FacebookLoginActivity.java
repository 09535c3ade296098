// Stand-in for the Facebook login screen: shows nothing, answers at once with the test account
// (RESULT_OK) or, when no test set one, as cancelled (RESULT_CANCELED).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FacebookLoginActivity extends Activity {
    private static final String TAG = "FacebookLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "login asked for " + getIntent().getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        Bundle account = LoginManager.testAccount;
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtras(account));
        }
        finish();
    }
}
