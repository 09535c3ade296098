/*
 * Checks the answers that the engine's queries get back, built with VideoTest's shared helpers:
 * game() starts a fresh game, engine() hands commands to the next frame, command() sends one later
 * command, and script() forms the expected nativeRunScript line. The installed and running apps
 * come from Robolectric's package and activity manager shadows. Permission answers are fed back as
 * an activity result, as the system's permission screen would give them.
 */
package com.norlavex.manager.components;

import static com.norlavex.manager.components.VideoTest.command;
import static com.norlavex.manager.components.VideoTest.engine;
import static com.norlavex.manager.components.VideoTest.game;
import static com.norlavex.manager.components.VideoTest.script;
import static com.norlavex.manager.components.VideoTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norlavex.lib.Host;
import com.norlavex.lib.TestActivity;
import com.norlavex.support.components.EglsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The answers the engine's scripts get. */
@RunWith(RobolectricTestRunner.class)
public class ScriptAnswerTest {

    @Test
    public void libSetAndResourcePath() throws Exception {
        game();
        // Both commands go out in one frame; 104 is answered with the resource folder path plus a
        // trailing slash.
        List<String> engine = engine("2001", "104");
        assertTrue(engine.contains(script("integration_lib_set", "3@1@1")));
        assertTrue(engine.contains("engine: nativeSendResult(" + EglsBase.externalFileDir + "/)"));
    }

    @Test
    public void installedAndRunningAppsAndLabels() throws Exception {
        TestActivity activity = game();
        // An installed app whose label has a space, and two running processes, one of which the
        // package manager does not know.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat App";
        shadowOf(activity.getPackageManager()).installPackage(chat);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(chat.packageName, 7, null);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other.process", 8, null);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process, other));

        List<String> engine = engine("1042@Apps_cb", "1042", "1043@Label_cb@com.example.chat", "1043@Label_cb@no.such.app",
                "1043@Label_cb", "1041@Running_cb", "1041");
        // The app list joins package names with |.
        assertTrue(engine.contains(script("Apps_cb", "com.zenvetro.ahbr.gp|com.example.chat")));
        // Answers come as package@label with the label's spaces removed: "Chat App" becomes
        // "ChatApp".
        assertTrue(engine.contains(script("Label_cb", "com.example.chat@ChatApp")));
        // A package that is not installed is answered with its own name as the label.
        assertTrue(engine.contains(script("Label_cb", "no.such.app@no.such.app")));
        // Known processes come as name@label and unknown ones as the bare name; a 1041 without a
        // callback name still answers, under Platform_getRunningAppCallBack.
        assertTrue(engine.contains(script("Running_cb", "com.example.chat@ChatApp|other.process")));
        assertTrue(engine.contains(script("Platform_getRunningAppCallBack", "com.example.chat@ChatApp|other.process")));
        // "1042" and "1043@Label_cb" answer nothing
        assertEquals(5, engine.stream().filter(l -> l.contains("nativeRunScript")).count());
    }

    /** The user's answer on the system's permission screen. */
    private static void answer(TestActivity activity, boolean grant) {
        // game() already drained the start-up screens, so the first screen started is this
        // permission request.
        Intent request = started(activity).get(0);
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) {
            // The grant is applied before the result arrives, so a later check without a request
            // finds the permission held.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void permissionStateOrRequest() throws Exception {
        TestActivity activity = game();
        // With false the state is only reported, "1|false" while not granted, and no request
        // screen opens.
        assertTrue(engine("160@Perm_cb@1@false").contains(script("Perm_cb", "1|false")));

        int mark = Host.engine(0).size();
        command("160@Perm_cb@1@true");
        // With true a request opens, here for record audio.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, false);
        command("160@Perm_cb@1@true");
        answer(activity, true);
        command("160@Perm_cb@1@false");
        // Denied gives "1|false", granted gives "1|true", and the later plain check also finds
        // "1|true", in that order.
        assertEquals(List.of(script("Perm_cb", "1|false"), script("Perm_cb", "1|true"), script("Perm_cb", "1|true")),
                Host.engine(mark));
    }
}
