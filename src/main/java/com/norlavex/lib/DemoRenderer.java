/*
 * Starts, resizes and runs the engine on the GL thread, sharing the init flag in AGMNativeHelper
 * with DemoGLSurfaceView. The first surface size triggers nativeInit. If the native library is not
 * loaded yet, the init is repeated on the first frame after loading. Each frame then updates,
 * renders, drains the engine's message queue into AGMHelper.onCommand and polls input state.
 */
package com.norlavex.lib;

import android.opengl.GLSurfaceView;

import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.manager.natives.AGMNativeHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the engine from the GL thread: init and resize with the surface size, then per frame
 * update, render, the engine's commands and its input state.
 */
public class DemoRenderer implements GLSurfaceView.Renderer {

    /**
     * Last surface size, kept for the deferred init and for the listener's log lines.
     */
    private int width;
    private int height;

    // The surface came before the engine library was loaded: init on a later frame.
    private boolean isInitPending = false;

    private final AGMNativeHelper.OnNativeInitListener mOnNativeInitListener = new AGMNativeHelper.OnNativeInitListener() {
        @Override
        public void onSuccess() {
            AGMTester.printDebug("DemoRenderer -> nativeInit ok: " + width + "x" + height);
        }

        @Override
        public void onFail() {
            AGMTester.printDebug("DemoRenderer -> nativeInit failed: " + width + "x" + height);
        }
    };

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The engine needs the surface size, so it starts in onSurfaceChanged.
        AGMTester.printDebug("DemoRenderer -> onSurfaceCreated");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // After finishRender has cleared the flag, a new surface size starts the engine again
        // instead of resizing it.
        if (AGMNativeHelper.isInitialized()) {
            AGMNativeHelper.nativeResize(width, height);
        } else {
            // Set before the call, so an init made before the library was loaded is retried once
            // the library is there.
            isInitPending = !AGMNativeHelper.isLoaded();
            AGMNativeHelper.nativeInit(width, height, mOnNativeInitListener);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing runs until the library is loaded, so frames before that are left empty.
        if (!AGMNativeHelper.isLoaded()) {
            return;
        }
        if (isInitPending) {
            // Cleared first, so the retry happens on one frame only, even if that init fails.
            isInitPending = false;
            AGMNativeHelper.nativeInit(width, height, mOnNativeInitListener);
        }
        if (!AGMNativeHelper.isInitialized()) {
            return;
        }
        AGMNativeHelper.nativeUpdate();
        AGMNativeHelper.nativeRender();

        String message = AGMNativeHelper.nativeGetMessage();
        // Messages are pulled until the engine returns null or an empty string. For example, three
        // queued commands mean three onCommand calls, followed by a fourth read that ends the
        // loop.
        while (message != null && message.length() > 0) {
            AGMHelper.getInstance().onCommand(message);
            message = AGMNativeHelper.nativeGetMessage();
        }
        AGMHelper.getInstance().receiveInputState();
    }

    public static native boolean nativeInit(int width, int height);

    public static native void nativeResize(int width, int height);

    public static native void nativeRender();

    public static native void nativeUpdate();

    public static native void nativeDone();

    public static native int nativeGetInputState();

    public static native void nativeRunScript(String script, String param);

    public static native void nativeSendRecordData(byte[] data);

    public static native String nativeGetMessage();

    public static native void nativeSendResult(String result);
}
