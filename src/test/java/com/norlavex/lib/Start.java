/*
 * Launches the activity named by start.activity as a user would, optionally feeds the engine a
 * command list, then prints what appeared. A class implementing AGMInteractionListener counts as a
 * game and is waited on until its game view shows; any other class is waited on only until it is
 * created. Commands from start.commands are written one per line to commands.txt before five
 * frames run. The test then prints each screen, each started intent except permission requests,
 * and each activity opened along the way.
 */
package com.norlavex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.support.components.EglsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * The README's start: opens an activity as a user does (-Dstart.activity), with the host playing
 * the system, then hands the engine the commands of -Dstart.commands (';' between them) through its
 * commands.txt and runs the frames that read them. Not part of the test run (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "com.norlavex.lib.TestActivity");
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // Boolean.getBoolean is true only when the property reads "true", so logs go to stdout
        // only on request.
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Host.storage(2048);
        // a game activity is up when its game view shows; the SDK demo when it is created
        boolean game = AGMInteractionListener.class.isAssignableFrom(cls);
        Activity activity = Host.launch(cls, true, () -> !game || Host.gameShown());
        // Without a game view nothing runs the commands, so the file and the frames are skipped.
        if (game && AGMHelper.getInstance().getGameView() != null) {
            String commands = System.getProperty("start.commands", "");
            if (!commands.isEmpty()) {
                try (FileWriter writer = new FileWriter(new File(EglsBase.externalFileDir, "commands.txt"))) {
                    // "a;b" becomes "a\nb\n", so the last command also ends in a newline.
                    writer.write(commands.replace(';', '\n') + "\n");
                }
            }
            Host.frames(5);
        }
        Host.settle(activity, true, () -> true, 0);
        System.out.println(Host.screen(activity));
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                System.out.println("started: " + started);
            }
        }
        for (Activity other : Host.opened) {
            System.out.println(other.isFinishing() ? "opened and closed: " + other.getClass().getName() : Host.screen(other));
        }
    }
}
