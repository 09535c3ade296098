// Stand-in for the Facebook Messenger share dialog: Messenger is taken as not installed unless a
// test says so (setMessengerInstalled); nothing is really sent.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class MessageDialog {
    private static final String TAG = "MessageDialog";

    private static boolean messengerInstalled;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: whether Messenger counts as installed (false at start). */
    public static void setMessengerInstalled(boolean installed) {
        messengerInstalled = installed;
    }

    /** The stand-in Messenger takes every content type once it is installed. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return messengerInstalled;
    }

    // The stand-in answers by itself, so no result goes through the callback manager.
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Answers on the main thread: onSuccess with what was shared, or onError when Messenger can't show it. */
    public void show(final ShareContent content) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    Log.w(TAG, "show: no callback registered for " + content);
                } else if (canShow(content.getClass())) {
                    Log.i(TAG, "show: shared " + content);
                    callback.onSuccess(new Sharer.Result(content));
                } else {
                    callback.onError(new FacebookException("Messenger is not installed"));
                }
            }
        });
    }
}
