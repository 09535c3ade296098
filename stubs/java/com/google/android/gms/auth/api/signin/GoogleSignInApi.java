// Stand-in for the Google Sign-In API of Auth: reads the stand-in sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    static final int STATUS_SUCCESS = 0;
    static final int STATUS_SIGN_IN_CANCELLED = 12501;

    /** Success with the account the result holds; cancelled (12501) when it holds none; null for a null Intent. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        GoogleSignInAccount account = GoogleSignInAccount.readFrom(data);
        if (account == null) {
            return new GoogleSignInResult(new Status(STATUS_SIGN_IN_CANCELLED, "Sign-in cancelled"), null);
        }
        return new GoogleSignInResult(new Status(STATUS_SUCCESS, "Signed in"), account);
    }
}
