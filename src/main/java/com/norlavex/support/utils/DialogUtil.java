/*
 * Builds and shows AlertDialogs with one or two buttons. Both public overloads lead into one
 * private builder, and each button's OnDialogCallback is wrapped in a listener that tolerates
 * null.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norlavex.support.interfaces.OnDialogCallback;

public class DialogUtil {

    /**
     * Dialog with one (positive) button. A null text gives the system "OK".
     */
    public static AlertDialog showDialog(Activity activity, String title, String message, boolean cancelable,
                                         String positiveText, OnDialogCallback positiveCallback) {
        // With hasNegative false, the null negative text and callback are never read.
        return showDialog(activity, title, message, cancelable, positiveText, positiveCallback, null, null, false);
    }

    /**
     * Dialog with a positive and a negative button. Null texts give the system "OK" / "Cancel".
     */
    public static AlertDialog showDialog(Activity activity, String title, String message, boolean cancelable,
                                         String positiveText, OnDialogCallback positiveCallback,
                                         String negativeText, OnDialogCallback negativeCallback) {
        // With hasNegative true, the second button is added even when both negative arguments are
        // null.
        return showDialog(activity, title, message, cancelable, positiveText, positiveCallback,
                negativeText, negativeCallback, true);
    }

    private static AlertDialog showDialog(Activity activity, String title, String message, boolean cancelable,
                                          String positiveText, OnDialogCallback positiveCallback,
                                          String negativeText, OnDialogCallback negativeCallback,
                                          boolean hasNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // A null text falls back to the system's own string for the button.
        builder.setPositiveButton(positiveText != null ? positiveText : activity.getString(android.R.string.ok),
                toListener(positiveCallback));
        if (hasNegative) {
            builder.setNegativeButton(negativeText != null ? negativeText : activity.getString(android.R.string.cancel),
                    toListener(negativeCallback));
        }
        AlertDialog dialog = builder.create();
        // Touch-outside dismissal follows the same flag, so a non-cancelable dialog closes only
        // through its buttons.
        dialog.setCanceledOnTouchOutside(cancelable);
        // The dialog is shown before it is returned, so the caller gets a live dialog it can
        // dismiss; show() must run on the UI thread.
        dialog.show();
        return dialog;
    }

    private static DialogInterface.OnClickListener toListener(final OnDialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null callback still gets a listener; the click then only closes the dialog,
                // which AlertDialog does after any button.
                if (callback != null) {
                    callback.dialogCallBack(dialog, which);
                }
            }
        };
    }
}
