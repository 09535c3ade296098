/*
 * Sends a launched game touches, gamepad keys, joystick motion, Back and pause/resume, and checks
 * the engine calls each produces, in order. setUp resets the host, waits for the game view and one
 * frame, then records the engine's call count as a mark. calls() idles the main looper and returns
 * only the calls made since the mark, then moves the mark past them, so each assertion sees just
 * the calls its own steps caused. The second test opens a video by command and checks what Back
 * does with and without a callback name.
 */
package com.norlavex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.norlavex.manager.components.AGMFloateMedia;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMInputKeyControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Touches, gamepad, joystick, Back and the lifecycle reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

    private TestActivity activity;
    private int mark;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.storage(2048);
        activity = Host.launch(TestActivity.class, true, Host::gameShown);
        Host.frames(1);
        // The mark skips every call made during launch and the first frame.
        mark = Host.engine(0).size();
    }

    private List<String> calls() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Host.engine(mark);
        // Advancing by the returned count means two calls() in a row never report the same call
        // twice.
        mark += calls.size();
        return calls;
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static KeyEvent key(int action, int code, int source) {
        long now = SystemClock.uptimeMillis();
        // The last argument sets the source, so this one helper builds both gamepad and keyboard
        // events; the repeat count is 0.
        return new KeyEvent(now, now, action, code, 0, 0, 1, 0, 0, source);
    }

    @Test
    public void touchesGamepadJoystickBackAndLifecycleReachTheEngine() throws Exception {
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 60));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 60));
        assertEquals(Arrays.asList("engine: nativePointerPressed(0, 100, 50)", "engine: nativePointerDragged(0, 120, 60)",
                "engine: nativePointerReleased(0, 120, 60)"), calls());

        for (int i = 0; i < 2; i++) {
            activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD));
            activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD));
        }
        // Only the first gamepad key sets the joypad flag; after that each press gives just key
        // down and key up with KEYCODE_BUTTON_A's value 96.
        assertEquals(Arrays.asList("engine: nativeSetString(joypad, true)", "engine: nativeKeyDown(96)", "engine: nativeKeyUp(96)",
                "engine: nativeKeyDown(96)", "engine: nativeKeyUp(96)"), calls());

        // the joystick goes to the focused view: the game view once the input box sdkInit opened is closed
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AGMHelper.getInstance().onCommand("301");
        // Drops the calls the close caused, so the joystick assertion starts empty.
        calls();
        // Both static fields are zeroed so the expected values depend only on the two events
        // below.
        AGMInputKeyControl.vppox = AGMInputKeyControl.vppoy = 0;
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (float z : new float[]{1f, 0f}) {
            // the left stick stays centred; the right one moves, then rests
            coords.setAxisValue(MotionEvent.AXIS_Z, z);
            coords.setAxisValue(MotionEvent.AXIS_RZ, z / 2);
            activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                    new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                    0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
        }
        int w = AGMHelper.getInstance().getGameView().getWidth();
        // The first event gives a centred left stick and a move of width/60 per unit of Z and RZ:
        // Z 1 and RZ 0.5 on a 1200-pixel view give (20, 10). The resting event gives only the
        // centred stick and no move.
        assertEquals(Arrays.asList("engine: nativeKeyRock(0, 0)",
                "engine: nativeVirtualPointerMove(" + w / 60 + ", " + w / 120 + ")", "engine: nativeKeyRock(0, 0)"), calls());

        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD));
        // Back down reaches the engine as key 4 and also runs System_back_sdk with an empty
        // argument, both before the key up.
        assertEquals(Arrays.asList("engine: nativeKeyDown(4)", "engine: nativeRunScript(System_back_sdk, )",
                "engine: nativeKeyUp(4)"), calls());

        new android.app.Instrumentation().callActivityOnPause(activity);
        new android.app.Instrumentation().callActivityOnResume(activity);
        assertEquals(Arrays.asList("engine: nativePause()", "engine: nativeResume()"), calls());
    }

    @Test
    public void backWithAPlayingVideoRunsItsCallbackOrClosesIt() throws Exception {
        // Field 1 names the callback script and field 2 the file; with a callback, Back sends only
        // that script, with argument 0.
        AGMHelper.getInstance().onCommand("153@Video_done@movie.mp4");
        calls();
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD));
        assertEquals(Arrays.asList("engine: nativeRunScript(Video_done, 0)"), calls());

        AGMHelper.getInstance().onCommand("153@@movie.mp4");
        calls();
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD));
        // With an empty callback field Back sends nothing to the engine and hides the video
        // instead.
        assertEquals(Arrays.asList(), calls());
        assertFalse(AGMFloateMedia.getInstance().isVisibility());
    }
}
