// Stand-in for the Google sign-in screen: shows nothing and answers at once with the test
// account (only the data the options ask for), or as cancelled when no test set one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    static final String EXTRA_ID = "request_id";
    static final String EXTRA_PROFILE = "request_profile";
    static final String EXTRA_EMAIL = "request_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.testAccount;
        if (account == null) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Intent request = getIntent();
            GoogleSignInOptions options = new GoogleSignInOptions(request.getBooleanExtra(EXTRA_ID, false),
                    request.getBooleanExtra(EXTRA_PROFILE, false), request.getBooleanExtra(EXTRA_EMAIL, false));
            GoogleSignIn.signedIn = account.grantedFor(options);
            Intent data = new Intent();
            GoogleSignIn.signedIn.writeTo(data);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
