package com.norlavex.lib;

import android.app.Activity;

import com.norlavex.manager.components.AGMHelper;
import com.norlavex.support.components.EglsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Host.storage(2048);
        Activity activity = Host.launch(cls, true, () -> AGMHelper.getInstance().getGameView() != null
                && AGMHelper.getInstance().getGameView().isShown());
        if (AGMHelper.getInstance().getGameView() != null) {
            String commands = System.getProperty("start.commands", "");
            if (!commands.isEmpty()) {
                try (FileWriter writer = new FileWriter(new File(EglsBase.externalFileDir, "commands.txt"))) {
                    writer.write(commands.replace(';', '\n') + "\n");
                }
            }
            Host.frames(5);
        }
        System.out.println(Host.screen(activity));
        for (Activity other : Host.opened) {
            System.out.println(Host.screen(other));
        }
    }
}
