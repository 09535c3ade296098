// Stand-in for Google Sign-In: no real sign-in here. The sign-in screen cancels unless a test
// set an account with setTestAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.net.Uri;

public final class GoogleSignIn {

    // The account the sign-in screen signs in; null: it cancels.
    static GoogleSignInAccount testAccount;
    // The account of the last sign-in, until sign-out.
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    /** For tests only: the account the next sign-ins return; a null id makes them cancel. */
    public static void setTestAccount(String id, String email, String displayName, String givenName,
                                      String familyName, Uri photoUrl) {
        testAccount = id == null ? null : new GoogleSignInAccount(id, email, displayName, givenName, familyName, photoUrl);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Null when nobody is signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept only in memory, so it is gone once the process ends; the real library stores the
        // last account across restarts.
        return signedIn;
    }
}
