/*
 * Launches the game activity through Host with a fresh state and 2048 of storage. The SDK's HTTP
 * client is routed to ReportTest.Net's mock server. Once the game shows and the device report
 * arrived, the test checks Constant's static activity and logger and the model and width fields
 * the report carried.
 */
package com.zenvetro.ahbr.gp;

import static org.junit.Assert.*;

import com.norlavex.lib.Host;
import com.zenvetro.sdk.ReportTest;
import com.zenvetro.sdk.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher activity starts the game and initialises the SDK. */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {

    @Test
    public void launchShowsGameAndInitialisesSdk() throws Exception {
        Host.reset();
        Host.storage(2048);
        ReportTest.Net net = new ReportTest.Net();
        // The launch waits on both conditions because the device report arrives separately from
        // the game being shown.
        MainActivity game = Host.launch(MainActivity.class, true, () -> Host.gameShown() && net.has("/Pt/getandroid"));
        assertTrue(Host.gameShown());
        assertSame(game, Constant.act);
        assertNotNull(Constant.logger);
        assertTrue(net.seen.toString(), net.has("/Pt/getandroid", "model=robolectric", "width=320"));
        net.server.shutdown();
    }
}
