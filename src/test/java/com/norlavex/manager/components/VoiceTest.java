/*
 * Checks that a voice recording reaches the engine. A leftover output file is deleted, not sent,
 * when engine commands 141 and 140 run. The file the recorder writes afterwards is sent with its
 * byte count at command 141. The test relies on the game(), engine() and command() helpers it
 * imports from VideoTest, and game() must run first.
 */
package com.norlavex.manager.components;

import static com.norlavex.manager.components.VideoTest.command;
import static com.norlavex.manager.components.VideoTest.engine;
import static com.norlavex.manager.components.VideoTest.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlavex.support.components.EglsBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Voice recording for the engine. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * Prefix of the engine log line that records a send; both checks match on it.
     */
    private static final String RECORD_SENT = "engine: nativeSendRecordData(";

    @Test
    public void recordingReachesTheEngine() throws Exception {
        game();
        File file = new File(EglsBase.externalFileDir, "temp.amr");
        // A one-byte file plays the part of a recording left from before.
        Files.write(file.toPath(), new byte[]{9});
        assertTrue(engine("141", "140").stream().noneMatch(l -> l.startsWith(RECORD_SENT)));
        // an earlier recording is not sent again
        assertFalse(file.exists());

        // the microphone's part: the recorder fills its output file
        Files.write(file.toPath(), "#!AMR\n1234".getBytes());
        // Ten bytes are expected: the six of "#!AMR\n" plus the four of "1234". The size shows the
        // whole file was sent.
        assertEquals(List.of(RECORD_SENT + "10 bytes)"), command("141"));
    }
}
