/*
 * Same game view, except that the EGL context is kept across pause, so GL resources need not be
 * rebuilt on resume.
 */
package com.norlavex.lib;

import android.content.Context;

/**
 * The game view for Android 4.0 and later: keeps the EGL context while paused, so the engine's
 * textures survive going to the background.
 */
public class DemoGLSurfaceViewUpFour extends DemoGLSurfaceView {

    public DemoGLSurfaceViewUpFour(Context context) {
        super(context);
        setPreserveEGLContextOnPause(true);
    }
}
