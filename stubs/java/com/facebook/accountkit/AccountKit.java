// Stand-in for the Account Kit SDK (phone login): no real sign-in here. The login screen cancels
// unless a test set an account with setTestAccount.
package com.facebook.accountkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.accountkit.ui.AccountKitActivity;

import java.util.UUID;

public final class AccountKit {
    private static final String TAG = "AccountKit";

    public interface InitializeCallback {
        void onInitialized();
    }

    // The account the login screen signs in; null: it cancels.
    private static Account testAccount;
    // The account signed in with an access token, until logOut.
    private static Account currentAccount;

    private AccountKit() {
    }

    /** For tests only: the account the next logins return; a null accountId makes them cancel. */
    public static void setTestAccount(String accountId, String phoneNumber) {
        testAccount = accountId == null ? null
                : new Account(accountId, phoneNumber == null ? null : new PhoneNumber(phoneNumber));
    }

    /** Nothing to set up in the stand-in: reports ready at once. */
    public static void initialize(Context context, InitializeCallback callback) {
        Log.d(TAG, "initialize: " + context.getPackageName());
        callback.onInitialized();
    }

    /**
     * The login screen's work (called by AccountKitActivity): the test account is signed in and
     * answered as the response type asks (a token also makes it the current account); with no
     * test account the login is cancelled, with no configuration it fails.
     */
    public static AccountKitLoginResult logIn(AccountKitActivity.ResponseType responseType) {
        if (responseType == null) {
            return new AccountKitLoginResult(new AccountKitError(AccountKitError.Type.CONFIGURATION_ERROR), false, null, null);
        }
        if (testAccount == null) {
            return new AccountKitLoginResult(null, true, null, null);
        }
        String secret = UUID.randomUUID().toString().replace("-", "");
        if (responseType == AccountKitActivity.ResponseType.TOKEN) {
            currentAccount = testAccount;
            return new AccountKitLoginResult(null, false, new AccessToken(testAccount.getId(), secret), null);
        }
        return new AccountKitLoginResult(null, false, null, secret);
    }

    public static void logOut() {
        Log.d(TAG, "logOut: " + (currentAccount == null ? "no account" : currentAccount.getId()));
        currentAccount = null;
    }

    /** Answers on the main thread: the signed-in account, or an error when none is. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account account = currentAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onError(new AccountKitError(AccountKitError.Type.NO_ACCOUNT));
                } else {
                    callback.onSuccess(account);
                }
            }
        });
    }
}
