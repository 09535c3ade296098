/*
 * Checks start-up from launch to the shown game view, and each way it stops: too little or no
 * external storage, an engine library missing from the assets or not copyable into the private
 * folder, and denied storage permission. Each test starts from Host.reset, sets the storage,
 * launches TestActivity with permissions granted or denied, and waits on a condition: the game
 * view for the good paths, the latest alert dialog for the failing ones. assertForbidden then
 * checks the dialog's text, presses its positive button and expects the activity to finish.
 */
package com.norlavex.manager.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.norlavex.lib.Host;
import com.norlavex.lib.TestActivity;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.components.EglsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Start-up from the launcher to the game view, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }


    @Test
    public void firstRunAsksPermissionsReleasesAssetsLoadsEngineAndShowsGame() throws Exception {
        Host.storage(2048);
        int mark = Host.engine(0).size();
        TestActivity activity = Host.launch(TestActivity.class, true, Host::gameShown);

        assertTrue(Host.gameShown());
        // The first run opens exactly one permission screen, which has finished by the time the
        // game shows.
        assertEquals(1, Host.opened.size());
        assertTrue(Host.opened.get(0) instanceof EglsPermissionActivity);
        assertTrue(Host.opened.get(0).isFinishing());
        File res = new File(EglsBase.externalFileDir);
        // Assets were released into the resource folder, and the engine was given that folder as
        // its path.
        assertTrue(new File(res, "strings.txt").length() > 0);
        assertTrue(new File(res, "version.prop").exists());
        assertTrue(new File(res, "game.prop").exists());
        List<String> engine = Host.engine(mark);
        assertTrue(engine.contains("engine: nativeSetString(path, " + EglsBase.externalFileDir + ")"));
        // sdkInit's 300@@0@12 opened the input box
        assertTrue(AGMFloateInput.getInstance().getInputBox().isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterRunsSkipPermissionScreenAndReleaseUntilAssetsAreNewer() throws Exception {
        Host.storage(2048);
        Host.launch(TestActivity.class, true, Host::gameShown);
        File strings = new File(EglsBase.externalFileDir, "strings.txt");
        // Deleting one released file shows whether a later start releases the assets again.
        assertTrue(strings.delete());

        Host.reset();
        Host.launch(TestActivity.class, true, Host::gameShown);
        assertTrue(Host.gameShown());
        // Permissions are already held, so no screen opens; the versions match, so strings.txt
        // stays missing.
        assertTrue(Host.opened.isEmpty());
        assertFalse(strings.exists());

        // an older version in the resource folder than in the assets (1.0.0): released again
        try (java.io.FileWriter writer = new java.io.FileWriter(new File(EglsBase.externalFileDir, "version.prop"))) {
            writer.write("version=0.10.0\n");
        }
        Host.reset();
        Host.launch(TestActivity.class, true, Host::gameShown);
        assertTrue(strings.exists());
    }

    private static void assertForbidden(TestActivity activity, String talk) {
        // The message need only start with the expected text, so more text may follow it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(talk));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, after which the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooLittleStorageShowsDialogAndExits() throws Exception {
        // 100 is below what start-up needs, while 2048 is enough.
        Host.storage(100);
        TestActivity activity = Host.launch(TestActivity.class, true, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertForbidden(activity, activity.getString(com.norlavex.agm.R.string.egls_agm_talk_sdcardsmall));
        // The game view stays hidden.
        assertEquals(View.GONE, AGMHelper.getInstance().getGameView().getVisibility());
    }

    @Test
    public void noStorageShowsDialogAndExits() throws Exception {
        // External storage is unmounted, so start-up cannot use it at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        TestActivity activity = Host.launch(TestActivity.class, true, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertForbidden(activity, activity.getString(com.norlavex.agm.R.string.egls_agm_talk_nosdcard));
    }

    /** The packaged assets without the engine library. */
    @Implements(AssetManager.class)
    public static class ShadowAssetsWithoutEngine extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            return "libs".equals(path) ? new String[0] : ShadowArscAssetManager10.nativeList(ptr, path);
        }
    }

    @Test
    @Config(shadows = ShadowAssetsWithoutEngine.class)
    public void noEngineLibraryShowsDialogAndExits() throws Exception {
        Host.storage(2048);
        TestActivity activity = Host.launch(TestActivity.class, true, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertForbidden(activity, activity.getString(com.norlavex.agm.R.string.egls_agm_talk_libloadfail));
    }

    @Test
    public void engineLibraryThatCannotBeCopiedOutShowsDialogAndExits() throws Exception {
        Host.storage(2048);
        Host.launch(TestActivity.class, true, Host::gameShown);
        // the next start finds a folder where the library's private copy goes
        File copy = new File(EglsBase.internalFileDir, AGMSystem.selectSharedLibrary().getName());
        // delete() succeeds only on the file the first start wrote; mkdirs then creates the folder
        // and the entry x inside it.
        assertTrue(copy.delete() && new File(copy, "x").mkdirs());
        Host.reset();
        TestActivity activity = Host.launch(TestActivity.class, true, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertForbidden(activity, activity.getString(com.norlavex.agm.R.string.egls_agm_talk_libloadfail));
    }

    @Test
    public void deniedStorageOpensSettingsAndExits() throws Exception {
        Host.storage(2048);
        // Permissions are denied; the condition never holds, since neither the game nor a dialog
        // is expected.
        TestActivity activity = Host.launch(TestActivity.class, false, () -> false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        // The app's own details screen in the system settings opens, and the activity finishes.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(activity.isFinishing());
    }
}
