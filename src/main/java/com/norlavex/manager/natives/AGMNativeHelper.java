/*
 * Static bridge that forwards input, lifecycle, rendering and script calls to native methods on
 * DemoGLSurfaceView, DemoRenderer and AInputConnection. Every forward is gated on the isLoaded
 * flag, which only setLoaded changes. Until that flag is true, calls are dropped and the getters
 * return fallback values. nativeInit also tracks isInitialized, so native init runs only until it
 * first succeeds. String pairs can be collected in nativeCache at any time and pushed later with
 * uploadNativeCache.
 */
package com.norlavex.manager.natives;

import com.norlavex.lib.AInputConnection;
import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.lib.DemoRenderer;
import com.norlavex.support.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AGMNativeHelper {

    /**
     * Holds pairs from setNativeCache. Entries are never removed, so each upload resends all of
     * them, and a repeated key keeps only its latest value.
     */
    private static HashMap<String, String> nativeCache = new HashMap<String, String>();

    private static boolean isLoaded = false;

    private static boolean isInitialized = false;

    /**
     * Runs DemoRenderer.nativeInit only when loaded and not yet initialized. A true result sets
     * isInitialized and calls onSuccess. A false result leaves it false and calls onFail, so a
     * later call retries. When not loaded or already initialized, nothing runs and neither
     * listener method is called. The listener may be null.
     */
    public static void nativeInit(int width, int height, OnNativeInitListener listener) {
        LogUtil.debug("AGMNativeHelper -> isLoaded = " + isLoaded);
        if (isLoaded) {
            LogUtil.debug("AGMNativeHelper -> isInitialized = " + isInitialized);
            if (!isInitialized) {
                if (DemoRenderer.nativeInit(width, height)) {
                    isInitialized = true;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    isInitialized = false;
                    if (listener != null) {
                        listener.onFail();
                    }
                }
            }
        }
    }

    /**
     * Null keys and values are stored as empty strings, so uploadNativeCache never passes null to
     * nativeSetString.
     */
    public static void setNativeCache(String key, String value) {
        if (key == null) {
            key = "";
        }
        if (value == null) {
            value = "";
        }
        nativeCache.put(key, value);
    }

    /**
     * Each pair goes through nativeSetString, which drops it unless isLoaded is true, so
     * setLoaded(true) must come first. HashMap iteration has no fixed order, so pairs may arrive
     * in a different order from the one in which they were cached.
     */
    public static void uploadNativeCache() {
        for (Map.Entry<String, String> entry : nativeCache.entrySet()) {
            nativeSetString(entry.getKey(), entry.getValue());
        }
    }

    public static void nativeSetInputString(String text) {
        if (isLoaded) {
            AInputConnection.nativeSetInputString(text);
        }
    }

    /**
     * Pause, resume and the input forwards below are skipped rather than queued when not loaded,
     * so events sent before loading are lost.
     */
    public static void nativePause() {
        if (isLoaded) {
            DemoGLSurfaceView.nativePause();
        }
    }

    public static void nativeResume() {
        if (isLoaded) {
            DemoGLSurfaceView.nativeResume();
        }
    }

    public static void nativeKeyDown(int key) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyDown(key);
        }
    }

    public static void nativeKeyRock(int id, int key) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyRock(id, key);
        }
    }

    public static void nativeKeyRockSecond(int id, int key) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyRockSecond(id, key);
        }
    }

    public static void nativeKeyUp(int key) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyUp(key);
        }
    }

    public static void nativePointerReleased(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerReleased(id, x, y);
        }
    }

    public static void nativePointerDragged(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerDragged(id, x, y);
        }
    }

    public static void nativePointerPressed(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerPressed(id, x, y);
        }
    }

    public static void nativeSetString(String name, String value) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetString(name, value);
        }
    }

    public static void nativeSetVirtualPointerEnable(int enable) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetVirtualPointerEnable(enable);
        }
    }

    public static void nativeVirtualPointerMove(int dx, int dy) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeVirtualPointerMove(dx, dy);
        }
    }

    public static void nativeVirtualPointerPressed(int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeVirtualPointerPressed(x, y);
        }
    }

    public static void nativeVirtualPointerReleased(int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeVirtualPointerReleased(x, y);
        }

    }

    public static void nativeVirtualPointerDragged(int id, int key) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeVirtualPointerDragged(id, key);
        }

    }

    public static void nativeSetGyro(float x, float y, float z) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetGyro(x, y, z);
        }
    }

    public static void nativeReload(int width, int height) {
        if (isLoaded) {

        }
    }

    public static void nativeResize(int width, int height) {
        if (isLoaded) {
            DemoRenderer.nativeResize(width, height);
        }
    }

    public static void nativeRender() {
        if (isLoaded) {
            DemoRenderer.nativeRender();
        }
    }

    public static void nativeUpdate() {
        if (isLoaded) {
            DemoRenderer.nativeUpdate();
        }
    }

    public static void nativeDone() {
        if (isLoaded) {
            DemoRenderer.nativeDone();
        }

    }

    /**
     * When not loaded, the native call is skipped and -1 is returned.
     */
    public static int nativeGetInputState() {
        if (isLoaded) {
            return DemoRenderer.nativeGetInputState();
        }
        return -1;
    }

    public static void nativeRunScript(String cmd, String param) {
        if (isLoaded) {
            DemoRenderer.nativeRunScript(cmd, param);
        }
    }

    public static void nativeSendRecordData(byte[] data) {
        if (isLoaded) {
            DemoRenderer.nativeSendRecordData(data);
        }
    }

    /**
     * Returns an empty string rather than null when not loaded.
     */
    public static String nativeGetMessage() {
        if (isLoaded) {
            return DemoRenderer.nativeGetMessage();
        }
        return "";
    }

    public static void nativeSendResult(String result) {
        if (isLoaded) {
            DemoRenderer.nativeSendResult(result);
        }
    }

    public interface OnNativeInitListener {
        void onSuccess();

        void onFail();
    }

    public static boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The only writer of isLoaded. While it is false, every forward is a no-op, including those
     * made by uploadNativeCache.
     */
    public static void setLoaded(boolean isLoaded) {
        AGMNativeHelper.isLoaded = isLoaded;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Setting false lets the next nativeInit run DemoRenderer.nativeInit again, and setting true
     * makes nativeInit skip it.
     */
    public static void setInitialized(boolean isInitialized) {
        AGMNativeHelper.isInitialized = isInitialized;
    }

}
