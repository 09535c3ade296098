/*
 * Hosts the engine's GL surface and forwards raw input to it. Touch events become pointer press,
 * drag and release calls keyed by pointer id. Joystick or gamepad motion is turned into virtual
 * pointer movement through AGMInputKeyControl. Rendering itself happens in DemoRenderer on the GL
 * thread, and finishRender moves the engine shutdown onto that same thread so it never overlaps a
 * frame. Keyboard text reaches the engine through AInputConnection.
 */
package com.norlavex.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.norlavex.manager.components.AGMInputKeyControl;
import com.norlavex.manager.components.AGMSystem;
import com.norlavex.manager.natives.AGMNativeHelper;

/**
 * The game view: an OpenGL ES 2 surface drawn by DemoRenderer. Touches and joystick motion are
 * passed to the engine.
 */
public class DemoGLSurfaceView extends GLSurfaceView {

    public DemoGLSurfaceView(Context context) {
        super(context);
        // Must come before setRenderer, since GLSurfaceView fixes the context version when the
        // renderer and its GL thread are set up.
        setEGLContextClientVersion(2);
        setRenderer(new DemoRenderer());
    }

    public void setFullScreen() {
        AGMSystem.setImmersiveSticky(this);
    }

    /**
     * Ends the engine on the GL thread, between two frames, and stops continuous drawing.
     */
    public void finishRender() {
        // queueEvent runs the block on the GL thread, where the engine's context is current.
        // Clearing the flag lets DemoRenderer run nativeInit again on the next surface change.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (AGMNativeHelper.isInitialized()) {
                    AGMNativeHelper.nativeDone();
                    AGMNativeHelper.setInitialized(false);
                }
            }
        });
        // Out of continuous mode, onDrawFrame runs only on requestRender, so no frame is drawn
        // after the engine is done.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only meaningful for down and up actions, where it selects the pointer that changed, e.g.
        // the second finger on ACTION_POINTER_DOWN.
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Coordinates are truncated to whole pixels in view space.
                AGMNativeHelper.nativePointerPressed(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every pointer at once, so each one is reported, not just
                // the one at the action index.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    AGMNativeHelper.nativePointerDragged(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                AGMNativeHelper.nativePointerReleased(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
                break;
            case MotionEvent.ACTION_CANCEL:
                // Every pointer still down is let go.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    AGMNativeHelper.nativePointerReleased(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Joystick axes move the virtual pointer: left stick X/Y, right stick Z/RZ.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int source = event.getSource();
        // Sources are bit flags, so the full class mask must be present, not just any shared bit.
        if ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                || (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                AGMInputKeyControl control = AGMInputKeyControl.getInstance();
                // The current view size is handed over before each move, so the pointer range
                // follows layout changes.
                control.init(getWidth(), getHeight());
                control.mouseMove(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y),
                        event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
                control.calculateMousePos();
                return true;
            }
        }
        // Button presses and motion from other sources get the default handling.
        return super.onGenericMotionEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Plain text with fullEditor false: the keyboard sends commits, which AInputConnection
        // forwards.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        return new AInputConnection(this, false);
    }

    public static native void nativePause();

    public static native void nativeResume();

    public static native void nativeKeyDown(int keyCode);

    public static native void nativeKeyUp(int keyCode);

    public static native void nativeKeyRock(int id, int key);

    public static native void nativeKeyRockSecond(int id, int key);

    public static native void nativePointerPressed(int id, int x, int y);

    public static native void nativePointerDragged(int id, int x, int y);

    public static native void nativePointerReleased(int id, int x, int y);

    public static native void nativeSetString(String name, String value);

    public static native void nativeSetVirtualPointerEnable(int enable);

    public static native void nativeVirtualPointerMove(int x, int y);

    public static native void nativeVirtualPointerPressed(int x, int y);

    public static native void nativeVirtualPointerReleased(int x, int y);

    public static native void nativeVirtualPointerDragged(int id, int key);

    public static native void nativeSetGyro(float x, float y, float z);
}
