/*
 * Drives the input box through engine commands sent to AGMHelper and checks what it shows, where
 * its focus and cursor sit, its input type and length cap, and which nativeSetInputString calls
 * reach the engine. setUp launches the game, closes the box that start-up opened, and stores in
 * mark how many engine calls already exist. calls() returns only the calls made since mark and
 * moves mark past them, so each assertion sees just the calls of its own step.
 */
package com.norlavex.manager.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norlavex.agm.R;
import com.norlavex.lib.Host;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.views.AGMFloateInputBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The engine's text input box (300/303 open, 301 closes) and what it sends back. */
@RunWith(RobolectricTestRunner.class)
public class InputBoxTest {

    private TestActivity activity;
    private AGMFloateInputBox box;
    private EditText text;
    /**
     * Count of engine calls already seen; calls() reads from this index and then advances it.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // 2048 is enough free storage for start-up to go on; StartUpTest shows that 100 stops it
        // with a dialog.
        Host.storage(2048);
        activity = Host.launch(TestActivity.class, true, Host::gameShown);
        box = AGMFloateInput.getInstance().getInputBox();
        text = box.getEditText();
        // sdkInit's 300@@0@12 opened the box with no text: closing it sends nothing back
        command("301");
        // Taken after the close, so neither start-up's calls nor the close count in the first
        // calls().
        mark = Host.engine(0).size();
        assertFalse(box.isShown());
    }

    /** A command from the engine, then the 300 ms the box waits before it takes the focus. */
    private void command(String cmd) {
        AGMHelper.getInstance().onCommand(cmd);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private List<String> calls() throws Exception {
        // Runs work posted to the main looper, such as the confirm's send, before the engine log
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Host.engine(mark);
        mark += calls.size();
        return calls;
    }

    @Test
    public void commandsOpenTheBoxAndItSendsTheTextBack() throws Exception {
        command("300@a@b@4@6");
        assertTrue(box.isShown());
        assertTrue(text.isFocused());
        assertEquals("a@b", box.getText());
        // Cursor is at 3, just past the end of "a@b"; the @ inside the text survives, so the
        // fields after the text are split off without cutting it.
        assertEquals(3, text.getSelectionStart());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, text.getInputType());
        // The cap of 6 keeps only "cde" of "cdefgh", so "a@b" becomes "a@bcde" and a warning toast
        // shows; typing alone sends nothing to the engine.
        text.append("cdefgh");
        assertEquals(Collections.emptyList(), calls());
        assertEquals("a@bcde", box.getText());
        assertEquals(activity.getString(R.string.egls_agm_input_warning_max), ShadowToast.getTextOfLatestToast());
        box.getConfirmButton().performClick();
        assertEquals(Arrays.asList("engine: nativeSetInputString(a@bcde)"), calls());
        assertFalse(box.isShown());

        // %20 and %40 are decoded to a space and @; with 2 the input becomes numeric, and 20
        // leaves room for the appended "7".
        command("303@Bob%20Li%40x@2@20");
        assertEquals("Bob Li@x", box.getText());
        assertEquals(InputType.TYPE_CLASS_NUMBER, text.getInputType());
        text.append("7");
        // The keyboard's Done action sends the text just as the confirm button does.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("engine: nativeSetInputString(Bob Li@x7)"), calls());

        command("300@Ann@0@0");
        text.append("e");
        // Back, as down then up before the keyboard sees it, drops the typed "e" and sends the
        // text the box opened with, "Ann".
        activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("engine: nativeSetInputString(Ann)"), calls());
        assertFalse(box.isShown());
    }

    @Test
    public void keyboardGoingAwayAfterConfirmSendsNothingMore() throws Exception {
        command("300@Ann@0@0");
        // the display-change receiver: the keyboard took the lower part of the screen
        AGMFloateInput.getInstance().reset(320, 470, 320, 200);
        assertEquals(200 - box.getDisplayHeight(), box.getY(), 0);
        text.append("e");
        box.getConfirmButton().performClick();
        // the keyboard is gone
        AGMFloateInput.getInstance().reset(320, 470, 320, 470);
        assertEquals(Arrays.asList("engine: nativeSetInputString(Anne)"), calls());
        // A 301 to a box that is already closed sends nothing.
        command("301");
        assertEquals(Collections.emptyList(), calls());
    }
}
