// Stand-in for the Facebook access token: it carries the test account that the stand-in
// login signed in (no real Facebook session exists here).
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;
    // The account's profile, which the Graph "me" request stand-in answers from.
    private final String name;
    private final String email;

    /**
     * Unlike the SDK's AccessToken, whose constructor takes an application id and permissions,
     * this one carries a name and email.
     */
    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    /**
     * Package-private here; the SDK's getToken and getUserId are public.
     */
    String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
