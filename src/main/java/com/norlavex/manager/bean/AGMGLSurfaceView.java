/*
 * A SurfaceView that implements SurfaceHolder.Callback2, but every callback body is empty, so
 * surface creation, size change, redraw and destruction do nothing in this class. The four
 * constructors only forward to the matching SurfaceView constructors.
 */
package com.norlavex.manager.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AGMGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback2 {

    public AGMGLSurfaceView(Context context) {
        super(context);
    }

    public AGMGLSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AGMGLSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AGMGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, so a redraw request returns at once without drawing anything.
     */
    @Override
    public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
