// Stand-in for Google Sign-In options: which account data (id, profile, email) a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** Asks for the account's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, true, false);

    final boolean id;
    final boolean profile;
    final boolean email;

    GoogleSignInOptions(boolean id, boolean profile, boolean email) {
        this.id = id;
        this.profile = profile;
        this.email = email;
    }

    /**
     * Play services' builder also has requestIdToken, requestServerAuthCode and requestScopes,
     * while this stub's builder keeps only the id, profile and email flags.
     */
    public static final class Builder {
        private boolean id;
        private boolean profile;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            id = options.id;
            profile = options.profile;
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, profile, email);
        }
    }
}
