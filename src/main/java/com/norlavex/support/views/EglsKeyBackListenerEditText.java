/*
 * An EditText that catches BACK in onKeyPreIme, before the soft keyboard can use it to hide
 * itself, and passes it to a single listener. backDownReported pairs each press's down with its up
 * so the listener hears every press once. Without a listener, BACK takes the normal path.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the BACK key before the input method sees it (e.g. to close an input box
 * while the soft keyboard is up).
 */
public class EglsKeyBackListenerEditText extends EditText {

    public interface OnKeyBackListener {
        void onKeyBack(KeyEvent event);
    }

    private OnKeyBackListener onKeyBackListener;
    // the BACK press whose down was already reported, so its up is not reported again
    private boolean backDownReported = false;

    public EglsKeyBackListenerEditText(Context context) {
        super(context);
    }

    public EglsKeyBackListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBackListener(OnKeyBackListener listener) {
        this.onKeyBackListener = listener;
    }

    /**
     * Reports BACK once per press (on its down, or on its up when the down was not seen) and
     * consumes it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && onKeyBackListener != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Auto-repeat downs from a held key have a repeat count above 0; they are consumed
                // without being reported.
                if (event.getRepeatCount() == 0) {
                    backDownReported = true;
                    onKeyBackListener.onKeyBack(event);
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!backDownReported) {
                    onKeyBackListener.onKeyBack(event);
                }
                // Cleared on every up, so the next press starts fresh.
                backDownReported = false;
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
