// Stand-in for a Google account that signed in: the data the sign-in options asked for.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

/**
 * This stub's account has no id token, server auth code, granted scopes or Account object, all of
 * which Play services' GoogleSignInAccount offers through getIdToken, getServerAuthCode,
 * getGrantedScopes and getAccount.
 */
public class GoogleSignInAccount {
    // Extras of the sign-in screen's result Intent.
    private static final String EXTRA_ID = "google_id";
    private static final String EXTRA_EMAIL = "google_email";
    private static final String EXTRA_DISPLAY_NAME = "google_display_name";
    private static final String EXTRA_GIVEN_NAME = "google_given_name";
    private static final String EXTRA_FAMILY_NAME = "google_family_name";
    private static final String EXTRA_PHOTO_URL = "google_photo_url";

    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String givenName, String familyName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    /** This account as the options let a sign-in see it: fields not asked for are null. */
    GoogleSignInAccount grantedFor(GoogleSignInOptions options) {
        return new GoogleSignInAccount(options.id ? id : null, options.email ? email : null,
                options.profile ? displayName : null, options.profile ? givenName : null,
                options.profile ? familyName : null, options.profile ? photoUrl : null);
    }

    void writeTo(Intent data) {
        data.putExtra(EXTRA_ID, id);
        data.putExtra(EXTRA_EMAIL, email);
        data.putExtra(EXTRA_DISPLAY_NAME, displayName);
        data.putExtra(EXTRA_GIVEN_NAME, givenName);
        data.putExtra(EXTRA_FAMILY_NAME, familyName);
        data.putExtra(EXTRA_PHOTO_URL, photoUrl == null ? null : photoUrl.toString());
    }

    /** The account in a sign-in result Intent, or null when it holds none. */
    static GoogleSignInAccount readFrom(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return null;
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME), photo == null ? null : Uri.parse(photo));
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
