package com.zenvetro.ahbr.gp;

import static org.junit.Assert.*;

import com.norlavex.lib.Host;
import com.norlavex.manager.components.AGMHelper;
import com.zenvetro.sdk.ReportTest;
import com.zenvetro.sdk.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher activity starts the game and initialises the SDK. */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {

    public static boolean shown() {
        return AGMHelper.getInstance().getGameView() != null && AGMHelper.getInstance().getGameView().isShown();
    }

    @Test
    public void launchShowsGameAndInitialisesSdk() throws Exception {
        Host.reset();
        Host.storage(2048);
        ReportTest.Net net = new ReportTest.Net();
        MainActivity game = Host.launch(MainActivity.class, true, () -> shown() && net.has("/Pt/getandroid"));
        assertTrue(shown());
        assertSame(game, Constant.act);
        assertNotNull(Constant.logger);
        assertTrue(net.seen.toString(), net.has("/Pt/getandroid", "model=robolectric", "width=320"));
        net.server.shutdown();
    }
}
