// Stand-in for an Account Kit access token: the account it was issued for and its token text.
package com.facebook.accountkit;

public class AccessToken {
    private final String accountId;
    private final String token;

    AccessToken(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    String getToken() {
        return token;
    }
}
