/*
 * One callback that receives the dialog and the which value of the pressed button.
 */
package com.norlavex.support.interfaces;

import android.content.DialogInterface;

/**
 * Called when a button of a dialog from DialogUtil is pressed.
 */
public interface OnDialogCallback {
    void dialogCallBack(DialogInterface dialog, int which);
}
