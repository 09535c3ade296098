// Stand-in for the Google Sign-In client: its sign-in Intent opens the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String TAG = "GoogleSignInClient";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The caller starts it for a result and passes that to Auth.GoogleSignInApi. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_ID, options.id)
                .putExtra(SignInActivity.EXTRA_PROFILE, options.profile)
                .putExtra(SignInActivity.EXTRA_EMAIL, options.email);
    }

    public Task<Void> signOut() {
        Log.d(TAG, "signOut: " + (GoogleSignIn.signedIn == null ? "nobody" : GoogleSignIn.signedIn.getId()));
        // Only the in-memory account is cleared and the task is already complete; the real client
        // signs out asynchronously.
        GoogleSignIn.signedIn = null;
        return new Task<>();
    }
}
