// Stand-in for an Account Kit account: its id and phone number.
package com.facebook.accountkit;

public class Account {
    private final String id;
    private final PhoneNumber phoneNumber;

    Account(String id, PhoneNumber phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public String getId() {
        return id;
    }

    /** Null when the account has no phone number. */
    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
