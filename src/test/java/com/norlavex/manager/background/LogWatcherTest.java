/*
 * Checks the log watcher service. Once started, it turns this process's logcat lines into coloured
 * HTML and broadcasts the growing history. The first test fixes the pid, writes a sample that
 * mixes in separator, foreign and blank lines, starts the service and polls for its broadcasts.
 * The second calls the private makeLog by reflection on several line layouts.
 */
package com.norlavex.manager.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.content.*;
import android.os.*;
import com.norlavex.manager.bean.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/** The started watcher reads this process's logcat lines and broadcasts the coloured history. */
@RunWith(RobolectricTestRunner.class)
public class LogWatcherTest {

    private static List<Intent> broadcasts() {
        // Only the watcher's log action counts, so other broadcasts don't change the count.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.norlavex.agm.ACTION_RECEIVER_WATCHER_LOG".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void startedWatcherBroadcastsThisProcesssLinesColoured() throws Exception {
        ShadowProcess.setPid(4242);
        // The pid is read back through myPid so the sample lines carry the pid the service sees.
        String pid = String.valueOf(android.os.Process.myPid());
        Files.write(Paths.get(System.getenv("LOGCAT_FILE")), Arrays.asList(
                "--------- beginning of main",
                "12-15 19:23:23.100  " + pid + "  4250 D AGMTester: start up",
                "12-15 19:23:23.200   977   990 I Other   : not ours",
                "",
                "12-15 19:23:23.300  " + pid + "  4251 E Engine  : it broke",
                "12-15 19:23:23.400  " + pid + "  4251 W AGMTester: slow",
                "12-15 19:23:23.500  " + pid + "  4251 V AGMTester: trace",
                "12-15 19:23:23.600  " + pid + "  4251 I AGMTester: ready"));

        Robolectric.buildService(AGMWatcherService.class).create().startCommand(0, 1);
        // The broadcasts arrive from another thread, so the test polls every 20 ms for up to 5 s
        // until there are five, one per line of this pid. The separator, the pid-977 line and the
        // blank line give none.
        for (long end = System.currentTimeMillis() + 5000; broadcasts().size() < 5 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        List<Intent> sent = broadcasts();
        assertEquals(5, sent.size());
        Intent last = sent.get(4);
        assertEquals(0, last.getIntExtra("status", -1));
        // The last broadcast holds all five lines in file order, each shown as [level]message
        // inside that level's colour and ended by <br>.
        assertEquals("<font color='#0066cc'>[D]start up</font><br><font color='#ff0000'>[E]it broke</font><br>"
                + "<font color='#ff9900'>[W]slow</font><br><font color='#696969'>[V]trace</font><br>"
                + "<font color='#009900'>[I]ready</font><br>", last.getStringExtra("currentLog"));
    }

    @Test
    public void logLinesAreSplitIntoHeaderAndContent() throws Exception {
        AGMWatcherService service = Robolectric.buildService(AGMWatcherService.class).get();
        Method makeLog = AGMWatcherService.class.getDeclaredMethod("makeLog", String.class, AGMLog.class);
        makeLog.setAccessible(true);
        String[][] cases = {
                {"a b 12 34 D Tag : hi", "[D]hi"},
                {"12-15 19:23:23.123  4242  4250 I AGM     : padded  tag", "[I]padded  tag"},
                {"12-15 19:23:23.123  4242  4250 W AGMTester: glued tag: kept", "[W]glued tag: kept"}};
        for (String[] c : cases) {
            AGMLog log = new AGMLog();
            makeLog.invoke(service, c[0], log);
            // Content is the text after the tag's ": ", keeping later colons and inner double
            // spaces; the input line serves as the failure message.
            assertEquals(c[0], c[1], log.getLogContent());
        }
    }
}
