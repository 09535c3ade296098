/*
 * Robolectric tests that launch a test activity under given game_type and use_sdk_exit_method
 * meta-data, feed the engine a commands.txt, run renderer frames through Host and then check the
 * engine's logged calls. run ties the steps together. Host.reset and storage come before launch,
 * so each test starts from fresh singletons with mounted storage. The log mark is taken after
 * launch, so the result holds only calls made during the frames. The tests cover message and input
 * handling, resize, and the three ways an input state of 3 is answered.
 */
package com.norlavex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.norlavex.agm.R;
import com.norlavex.manager.components.AGMFloateInput;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.support.components.EglsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** The renderer drives the engine, hands its commands on and reads its input state. */
@RunWith(RobolectricTestRunner.class)
public class FrameLoopTest {

    /** Launches with this meta-data, gives the engine its commands.txt, runs n frames; returns the engine's calls. */
    static List<String> run(Class<? extends TestActivity> cls, int gameType, boolean sdkExit, int n, String... commands)
            throws Exception {
        Host.reset();
        Host.storage(2048);
        // The meta-data is edited on the package info before launch so the activity's start-up
        // reads these values.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        meta.putInt("game_type", gameType);
        meta.putBoolean("use_sdk_exit_method", sdkExit);
        Host.launch(cls, true, Host::gameShown);
        // Commands are written only once start-up is done, one per line, in the engine's external
        // file directory.
        Files.write(Paths.get(EglsBase.externalFileDir, "commands.txt"), String.join("\n", commands).getBytes());
        int mark = Host.engine(0).size();
        Host.frames(n);
        return Host.engine(mark);
    }

    @Test
    public void framesRunTheEngineHandOnItsCommandsAndReadTheInputState() throws Exception {
        // sdkInit opened the input box: 301 closes it, 303 opens it anew, input state 2 closes it with its text
        List<String> calls = run(TestActivity.class, 0, false, 2, "301", "303@Hi%20there@0@8", "inputstate 2");
        GLSurfaceView view = AGMHelper.getInstance().getGameView();
        // First frame: init with the view's size, then update and render. Messages are then read
        // until an empty one, and then the input state. State 2 passes the box's text, decoded
        // from "Hi%20there" to "Hi there", to the engine. The second frame has no init.
        // substring(8) strips the "engine: " prefix.
        assertEquals(Arrays.asList("nativeInit(" + view.getWidth() + ", " + view.getHeight() + ") = true",
                "nativeUpdate()", "nativeRender()", "nativeGetMessage() = 301", "nativeGetMessage() = 303@Hi%20there@0@8",
                "nativeGetMessage() = ", "nativeGetInputState() = 2", "nativeSetInputString(Hi there)",
                "nativeUpdate()", "nativeRender()", "nativeGetMessage() = ", "nativeGetInputState() = 0"),
                calls.stream().map(s -> s.substring(8)).collect(java.util.stream.Collectors.toList()));
        // After state 2 the input box is hidden again, matching the expected nativeSetInputString
        // call.
        assertFalse(AGMFloateInput.getInstance().getInputBox().isShown());

        // GLSurfaceView has no public getter for its renderer, so the field is read by reflection.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        int mark = Host.engine(0).size();
        ((GLSurfaceView.Renderer) field.get(view)).onSurfaceChanged(null, 720, 1280);
        assertEquals(Arrays.asList("engine: nativeResize(720, 1280)"), Host.engine(mark));
    }

    @Test
    public void exitRequestRunsTheExitDialogScript() throws Exception {
        assertTrue(run(TestActivity.class, 0, false, 1, "inputstate 3")
                .contains("engine: nativeRunScript(System_showExitDialog, 0)"));
    }

    @Test
    public void exitRequestOfGameType1ShowsTheExitDialog() throws Exception {
        // With game type 1 no exit script runs; the activity shows its own exit dialog instead.
        assertFalse(run(TestActivity.class, 1, false, 1, "inputstate 3").toString().contains("nativeRunScript"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(EglsBase.gameActivity.getString(R.string.egls_agm_talk_exitgame), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, after which the activity is finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(EglsBase.gameActivity.isFinishing());
    }

    public static class SdkExitActivity extends TestActivity {
        /**
         * Holds the argument of the last sdkExitApp call, or null when none came.
         */
        String[] exit;

        @Override
        public void sdkExitApp(String[] result) {
            exit = result;
        }
    }

    @Test
    public void exitRequestWithSdkExitMethodSendsCommand1024() throws Exception {
        run(SdkExitActivity.class, 1, true, 1, "inputstate 3");
        // With use_sdk_exit_method true, the exit request reaches sdkExitApp with the single entry
        // "1024".
        assertEquals("[1024]", Arrays.toString(((SdkExitActivity) EglsBase.gameActivity).exit));
    }
}
