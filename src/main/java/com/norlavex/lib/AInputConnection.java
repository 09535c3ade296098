/*
 * Hands text that the soft keyboard commits straight to the engine, one string per commit, instead
 * of editing a local buffer.
 */
package com.norlavex.lib;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.norlavex.manager.natives.AGMNativeHelper;

/**
 * Input connection of the game view: text the input method commits goes to the engine.
 */
public class AInputConnection extends BaseInputConnection {

    public AInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Returning true without calling super leaves the BaseInputConnection editable untouched,
        // so each commit reaches the engine as a separate string.
        AGMNativeHelper.nativeSetInputString(text.toString());
        return true;
    }

    public static native void nativeSetInputString(String text);
}
