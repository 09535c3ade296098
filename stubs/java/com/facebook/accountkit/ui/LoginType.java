// Stand-in for the Account Kit login types (only phone login is used).
package com.facebook.accountkit.ui;

public enum LoginType {
    /**
     * Account Kit also defines EMAIL.
     */
    PHONE
}
