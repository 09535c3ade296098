/*
 * Checks the engine's video commands: 153 plays a floating video in the game's window, and 150
 * either starts AGMVideoPlayActivity or plays floating like 153. The static helpers are shared
 * with ScriptAnswerTest: game() starts fresh and drains the start-up screens, engine() writes
 * commands for the engine's next frame, command() sends a later command through AGMHelper, and
 * each returns only the engine calls made since it began. video() finds the player in a window's
 * view tree, and player() gives its Robolectric shadow, or null when none is shown.
 */
package com.norlavex.manager.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.norlavex.lib.Host;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.activities.AGMVideoPlayActivity;
import com.norlavex.support.components.EglsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

/** The engine's video commands 153 and 150. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** A fresh launch of the engine host's test screen, up to the game view. */
    static TestActivity game() throws Exception {
        Host.reset();
        Host.storage(2048);
        TestActivity activity = Host.launch(TestActivity.class, true, Host::gameShown);
        // The start's screens are drained so that tests see only the screens their own commands
        // start.
        started(activity); // the permission screens of the start
        return activity;
    }

    /** The screens the activity started since last asked, oldest first. */
    static List<Intent> started(Activity activity) {
        LinkedList<Intent> intents = new LinkedList<>();
        // Empties the queue; addFirst turns the order the shadow hands intents out in into oldest
        // first.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.addFirst(intent);
        }
        return intents;
    }

    /** The engine returns these commands on the next frame (once per launch); gives its calls since. */
    static List<String> engine(String... commands) throws Exception {
        // One command per line, ending with a newline.
        Files.write(Paths.get(EglsBase.externalFileDir, "commands.txt"), (String.join("\n", commands) + "\n").getBytes());
        int mark = Host.engine(0).size();
        Host.frames(1);
        return Host.engine(mark);
    }

    /** A later command, as the renderer hands it on; gives the engine's calls since. */
    static List<String> command(String command) throws Exception {
        int mark = Host.engine(0).size();
        AGMHelper.getInstance().onCommand(command);
        // Runs work posted to the main looper before the engine log is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Host.engine(mark);
    }

    static String script(String name, String param) {
        return "engine: nativeRunScript(" + name + ", " + param + ")";
    }

    private static VideoView video(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        // A depth-first search returning the first VideoView found; views that are not groups have
        // no children, so the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoView found = video(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ShadowVideoView player(TestActivity activity) {
        VideoView view = video(activity.getWindow().getDecorView());
        return view == null ? null : shadowOf(view);
    }

    private static String file(String path) {
        // The file URI the player is expected to get for a path relative to the resource folder.
        return Uri.fromFile(new File(EglsBase.externalFileDir, path)).toString();
    }

    @Test
    public void floatingVideoPlaysResourceFileAndReportsItsEnd() throws Exception {
        TestActivity activity = game();
        engine("153@Video_end@video/intro.mp4@0.25@0.5@0.5@0.5@false@true@true");
        VideoView view = video(activity.getWindow().getDecorView());
        // The player's grandparent is the positioned container: 0.25 of the game display width,
        // within one pixel.
        assertEquals(EglsBase.gameDisplayWidth * 0.25f, ((View) view.getParent().getParent()).getX(), 1);
        ShadowVideoView player = shadowOf(view);
        assertEquals(file("video/intro.mp4"), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(AGMFloateMedia.getInstance().isVisibility());
        // a later activity takes the player along
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AGMFloateMedia.getInstance().open(other);
        assertTrue(player(activity) == null && video(other.getWindow().getDecorView()) == view);
        AGMFloateMedia.getInstance().open(activity);

        int mark = Host.engine(0).size();
        // Completion runs Video_end with 0, hides the media and removes the player from the
        // window.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(Host.engine(mark).contains(script("Video_end", "0")));
        assertFalse(AGMFloateMedia.getInstance().isVisibility());
        assertNull(player(activity));
    }

    @Test
    public void floatingVideoErrorAndBack() throws Exception {
        TestActivity activity = game();
        engine("153@Video_end@video/intro.mp4");
        int mark = Host.engine(0).size();
        // An error ends the video just as completion does.
        player(activity).getOnErrorListener().onError(null, 1, 0);
        assertTrue(Host.engine(mark).contains(script("Video_end", "0")));
        assertNull(player(activity));

        // Back with a callback script hands the choice to the script, without one it closes the player
        command("153@Video_end@video/intro.mp4");
        mark = Host.engine(0).size();
        // Back hands the choice to Video_end with 0 and sends nothing else.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(script("Video_end", "0")), Host.engine(mark));
        // With an empty callback name, Back closes the player and the engine gets no call.
        command("153@@video/intro.mp4");
        mark = Host.engine(0).size();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(player(activity));
        assertTrue(Host.engine(mark).isEmpty());

        // A 153 with an empty path shows no player.
        command("153@Video_end@");
        assertNull(player(activity));
    }

    @Test
    public void oldVideoCommandPlaysInItsActivity() throws Exception {
        TestActivity activity = game();
        // With true in the third field an activity starts, carrying the resource file's full path
        // rather than a URI.
        engine("150@video/intro.mp4@0@true@0@0@0@1@1@0");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AGMVideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(EglsBase.externalFileDir, "video/intro.mp4").getPath(), intent.getStringExtra("videoPath"));

        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        // The accelerometer must exist before the screen is built, so the screen can register for
        // it.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<AGMVideoPlayActivity> controller = Robolectric.buildActivity(AGMVideoPlayActivity.class, intent).setup();
        AGMVideoPlayActivity screen = controller.get();
        VideoView view = video(screen.getWindow().getDecorView());
        assertEquals(file("video/intro.mp4"), shadowOf(view).getVideoURIString());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        // The screen finishes when its video ends.
        assertTrue(screen.isFinishing());
        // it follows the device's turns only while it lives
        assertEquals(1, sensors.getListeners().size());
        controller.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void oldVideoCommandFloatingModeAndClose() throws Exception {
        TestActivity activity = game();
        // A 150 with only a path starts nothing, and the second one, with false in the third
        // field, plays floating with the URL as it is.
        engine("150@video/intro.mp4", "150@http://media.example/v.mp4@0@false@0@0.1@0.1@0.5@0.5@1@Video_old");
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowVideoView player = player(activity);
        assertEquals("http://media.example/v.mp4", player.getVideoURIString());

        int mark = Host.engine(0).size();
        player.getOnCompletionListener().onCompletion(null);
        // Completion runs Video_old with 0, but unlike 153 the floating media stays visible.
        assertTrue(Host.engine(mark).contains(script("Video_old", "0")));
        assertTrue(AGMFloateMedia.getInstance().isVisibility());

        // This later 150 closes the floating player, and no new player shows in the window.
        command("150@video/intro.mp4@0@true@1@0@0@1@1@1");
        assertFalse(AGMFloateMedia.getInstance().isVisibility());
        assertNull(player(activity));
    }
}
