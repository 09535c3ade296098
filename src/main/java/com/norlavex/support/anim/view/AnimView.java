/*
 * Gives subclasses a finish() they can call from any thread. Only the first call counts, and the
 * listener is then run on the main looper.
 */
package com.norlavex.support.anim.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the animated views: holds the finish listener and tells it once, on the UI thread.
 */
public abstract class AnimView extends View {

    public interface OnAnimFinishListener {
        void onFinished();
    }

    /**
     * volatile because it may be set on one thread and read on the UI thread inside the posted
     * runnable.
     */
    private volatile OnAnimFinishListener onAnimFinishListener;
    private boolean finished = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AnimView(Context context) {
        super(context);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAnimFinishListener(OnAnimFinishListener listener) {
        this.onAnimFinishListener = listener;
    }

    /**
     * Ends the animation: the listener is called once, on the UI thread. Any thread may call this.
     */
    protected void finish() {
        // The check and the set happen under one lock, so two threads finishing at once post only
        // one callback.
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the runnable runs, so a listener set between finish() and the post
                // still gets the call. With no listener set, the finish goes unreported.
                OnAnimFinishListener listener = onAnimFinishListener;
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }
}
