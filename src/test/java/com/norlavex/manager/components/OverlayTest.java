/*
 * Checks the two overlays that a god-mode property file on external storage turns on: the monitor
 * view, which shows at start and follows a drag, and the gyroscope image, which shifts with
 * gyroscope readings inside a margin, ignores drags and moves to later activities. forget runs
 * before and after each test to clear the static monitor view and monitor flag, which would
 * otherwise carry over between tests in one JVM. launch writes the property file before the game
 * starts, so start-up can read it.
 */
package com.norlavex.manager.components;

import static org.junit.Assert.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.norlavex.lib.*;
import com.norlavex.manager.views.*;
import com.norlavex.support.utils.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;

/** The god-mode overlays (EGLS prop file): the monitor and the gyroscope image show and move. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    @Before
    @After
    public void forget() throws Exception {
        Host.reset();
        // a new process has no monitor view and god mode off
        Field view = AGMFloateMonitor.class.getDeclaredField("mAGMFloateMonitorView");
        view.setAccessible(true);
        view.set(null, null);
        AGMBase.isEnableMonitor = false;
    }

    private static TestActivity launch(boolean godMode) throws Exception {
        Host.storage(2048);
        if (godMode) {
            // Written before Host.launch, since the file is read during start-up; without it god
            // mode stays off.
            File prop = new File(Environment.getExternalStorageDirectory(), "EGLS/egls.prop");
            prop.getParentFile().mkdirs();
            Files.write(prop.toPath(), Arrays.asList("OpenGodModeForMagician=true"));
        }
        return Host.launch(TestActivity.class, true, Host::gameShown);
    }

    /**
     * Looks only at direct children of the activity's root FrameLayout and returns the first of
     * the class, or null when none is attached there.
     */
    private static <T extends View> T find(TestActivity game, Class<T> cls) {
        FrameLayout root = ViewUtil.getRoot(game);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (cls.isInstance(root.getChildAt(i))) {
                return cls.cast(root.getChildAt(i));
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys; the event goes straight to the
        // view, bypassing the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void godModeShowsTheMonitorAtStartAndItFollowsADrag() throws Exception {
        TestActivity game = launch(true);
        AGMFloateMonitorView monitor = find(game, AGMFloateMonitorView.class);
        assertTrue(monitor != null && monitor.isShown());
        float x = monitor.getX(), y = monitor.getY();
        touch(monitor, MotionEvent.ACTION_DOWN, 20, 20);
        touch(monitor, MotionEvent.ACTION_MOVE, 22, 21);
        // within the touch slop it stays
        assertEquals(x, monitor.getX(), 0);
        // Past the slop the view follows the whole finger path from the down point: (120, 70)
        // minus (20, 20) moves it by 100 and 50.
        touch(monitor, MotionEvent.ACTION_MOVE, 120, 70);
        touch(monitor, MotionEvent.ACTION_UP, 120, 70);
        assertEquals(x + 100, monitor.getX(), 0);
        assertEquals(y + 50, monitor.getY(), 0);
    }

    @Test
    public void gyroscopeImageShowsAndMovesWithinItsMargin() throws Exception {
        TestActivity game = launch(true);
        AGMFloateGyroscope gyroscope = AGMFloateGyroscope.getInstance();
        gyroscope.init(game);
        gyroscope.show(game);
        AGMFloateGyroscopeView image = find(game, AGMFloateGyroscopeView.class);
        assertTrue(image != null && image.isShown());
        // The margin: translations stay between -2 * max and 0, with -max at rest.
        int max = image.getMaxDistance();
        // each change shifts by max/100 per unit, around the resting offset -max
        gyroscope.onGyroScopeChanged(5, -5);
        // Integer arithmetic: with max 200, (5, -5) gives -200 + 10 = -190 and -200 - 10 = -210.
        assertEquals(-max + 5 * max / 100, image.getTranslationX(), 0);
        assertEquals(-max - 5 * max / 100, image.getTranslationY(), 0);
        // the shift never passes the margin
        gyroscope.onGyroScopeChanged(1000, -1000);
        // 1000 units would shift by 10 * max, so x stops at 0 and y stops at -2 * max.
        assertEquals(0, image.getTranslationX(), 0);
        assertEquals(-2 * max, image.getTranslationY(), 0);
        // it cannot be dragged
        touch(image, MotionEvent.ACTION_DOWN, 20, 20);
        touch(image, MotionEvent.ACTION_MOVE, 120, 70);
        assertEquals(0, image.getTranslationX(), 0);
        // a later activity takes it along
        android.app.Activity other = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        gyroscope.show(other);
        // show on another activity moves the same view: it is gone from the first root and now
        // hangs under the second.
        assertTrue(find(game, AGMFloateGyroscopeView.class) == null && image.getParent() == ViewUtil.getRoot(other));
    }

    @Test
    public void withoutGodModeNoOverlayShows() throws Exception {
        TestActivity game = launch(false);
        AGMFloateGyroscope.getInstance().init(game);
        AGMFloateGyroscope.getInstance().show(game);
        // Without the property file neither overlay is added, even after init and show are called
        // directly.
        assertNull(find(game, AGMFloateMonitorView.class));
        assertNull(find(game, AGMFloateGyroscopeView.class));
    }
}
