/*
 * Checks that commands the engine reads from commands.txt reach the game activity's listener
 * methods as typed command objects with the right fields, and that exit, the SDK exit switch and
 * network changes act as expected. Game overrides every listener to record which method was
 * reached and the command rebuilt from its argument. play writes the commands after launch and
 * runs one frame, so the engine returns them all in that frame. The expected lists come from the
 * same table of command and method pairs, so order matters.
 */
package com.norlavex.manager.components;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;
import android.net.*;
import com.norlavex.lib.*;
import com.norlavex.manager.bean.AGMCommander.*;
import com.norlavex.support.components.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;

/** The engine's SDK requests reach the game activity's listener methods with their typed commands. */
@RunWith(RobolectricTestRunner.class)
public class SdkRequestTest {

    /** The game activity, recording what reaches its listener methods. */
    public static class Game extends TestActivity {
        /**
         * Calls in arrival order; args holds each call's argument at the same index.
         */
        final List<String> calls = new ArrayList<>();
        final List<Object> args = new ArrayList<>();

        void rec(Object arg) {
            args.add(arg);
            // Stack frame 1 is the listener that called rec, so its name is recorded; the
            // argument's pieces are rejoined with @, giving for example "sdkLogout 1002".
            calls.add(new Throwable().getStackTrace()[1].getMethodName() + " "
                    + String.join("@", arg instanceof String[] ? (String[]) arg : ((AGMCommand) arg).getCommandArray()));
        }

        /**
         * Records exit and still runs the normal exit, which the tests see as the activity
         * finishing.
         */
        @Override public void exit() { calls.add("exit"); super.exit(); }
        @Override public void sdkLogin(LoginCmd c) { rec(c); }
        @Override public void sdkLogout(LogoutCmd c) { rec(c); }
        @Override public void sdkUserCenter(UserCenterCmd c) { rec(c); }
        @Override public void sdkChangeAccount(SwitchAccountCmd c) { rec(c); }
        @Override public void sdkSetToolBox(SetFloatViewCmd c) { rec(c); }
        @Override public void sdkPayment(PurchaseCmd c) { rec(c); }
        @Override public void sdkCustomerService(CustomerServiceCmd c) { rec(c); }
        @Override public void sdkEnterGameData(UserInfoSubmitCmd c) { rec(c); }
        @Override public void sdkCreateRoleData(UserInfoSubmitCmd c) { rec(c); }
        @Override public void sdkLogoutData(UserInfoSubmitCmd c) { rec(c); }
        @Override public void sdkExitGameData(UserInfoSubmitCmd c) { rec(c); }
        @Override public void sdkRoleLevelUpData(UserInfoSubmitCmd c) { rec(c); }
        @Override public void sdkPlayerSelectServerData(UserInfoSubmitCmd c) { rec(c); }
        @Override public void sdkVipLevelUpData(UserInfoSubmitCmd c) { rec(c); }
        @Override public void sdkBeginnerMissionStatus(BeginnerMissionStatusCmd c) { rec(c); }
        @Override public void sdkStartApp(String[] r) { rec(r); }
        @Override public void sdkAuthSuccess(String[] r) { rec(r); }
        @Override public void sdkAuthFailed(String[] r) { rec(r); }
        @Override public void sdkBackLogin(String[] r) { rec(r); }
        @Override public void sdkExitApp(String[] r) { rec(r); }
        @Override public void sdkShare(SDKShareCmd c) { rec(c); }
        @Override public void sdkWeChatShare(ShareCmd c) { rec(c); }
        @Override public void sdkWeiBoShare(ShareCmd c) { rec(c); }
        @Override public void sdkQQShare(ShareCmd c) { rec(c); }
        @Override public void sdkFacebookShare(ShareCmd c) { rec(c); }
        @Override public void sdkLINEShare(ShareCmd c) { rec(c); }
        @Override public void sdkNaverCafeShare(ShareCmd c) { rec(c); }
        @Override public void netConnChange(String[] r) { rec(r); }
    }

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.storage(2048);
    }

    /** Starts the game and has the engine send the given commands in one frame. */
    private static Game play(boolean sdkExit, String... commands) throws Exception {
        Game game = Host.launch(Game.class, true, Host::gameShown);
        // Set after launch but before the frame, so it decides how this frame's 1024 is handled.
        AGMBase.isUseSDKExitMethod = sdkExit;
        // One command per line; the file sits in the resource folder where the engine reads it.
        Files.write(new File(EglsBase.externalFileDir, "commands.txt").toPath(), Arrays.asList(commands));
        Host.frames(1);
        return game;
    }

    @Test
    public void engineRequestsReachTheActivityWithTypedCommands() throws Exception {
        // The role fields end with a space, which separates the command from its method name in
        // the table below.
        String role = "@r7@Ann@s3@mage@12@900@55@4 ";
        // Entries are split on commas and then on the single space, so no command here may hold a
        // comma or space.
        String sent = "1001@Login_cb sdkLogin,1002 sdkLogout,1003 sdkUserCenter,1004 sdkChangeAccount,1005 sdkSetToolBox,"
                + "1006@gem_60@u9@ord-1 sdkPayment,1007 sdkCustomerService,1011" + role + "sdkEnterGameData,1012" + role
                + "sdkCreateRoleData,1013" + role + "sdkLogoutData,1014" + role + "sdkExitGameData,1015" + role
                + "sdkRoleLevelUpData,1016" + role + "sdkPlayerSelectServerData,1017" + role + "sdkVipLevelUpData,"
                + "1018 sdkBeginnerMissionStatus,1021@a sdkStartApp,1022@t sdkAuthSuccess,1023@f sdkAuthFailed,"
                + "1026@b sdkBackLogin,1028@s sdkShare,1031@w sdkWeChatShare,1032@w sdkWeiBoShare,1033@q sdkQQShare,"
                + "1034@f sdkFacebookShare,1035@l sdkLINEShare,1036@n sdkNaverCafeShare,3969 netConnChange";
        List<String> commands = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (String s : sent.split(",")) {
            String[] sendAndCall = s.split(" ");
            commands.add(sendAndCall[0]);
            // Same "method command" form that rec writes, so the two lists compare directly.
            expected.add(sendAndCall[1] + " " + sendAndCall[0]);
        }
        // Taken before launch, so the engine calls checked below include start-up.
        int mark = Host.engine(0).size();
        // Of these four commands only "exit" is expected in calls: with the SDK exit switch off,
        // 1024 runs exit scripts on the engine rather than reaching sdkExitApp.
        commands.addAll(Arrays.asList("1025", "1024@0@Exit_cb", "1024", "98"));
        expected.add("exit");
        Game game = play(false, commands.toArray(new String[0]));

        assertEquals(expected, game.calls);
        assertEquals("Login_cb", ((LoginCmd) game.args.get(0)).getLoginCallbackScriptName());
        // Index 5 is the sixth listener call: login, logout, user center, change account, tool
        // box, then payment.
        PurchaseCmd pay = (PurchaseCmd) game.args.get(5);
        assertEquals(Arrays.asList("gem_60", "u9", "ord-1"), Arrays.asList(pay.getProductId(), pay.getUserId(), pay.getOrderInfo()));
        // Index 11 is sdkRoleLevelUpData, the fifth of the seven role commands that follow
        // customer service at index 6.
        UserInfoSubmitCmd r = (UserInfoSubmitCmd) game.args.get(11);
        // Level and VIP level go through "" + because their getters do not return strings; the
        // fields follow the order they were sent in.
        assertEquals("r7 Ann s3 mage 12 900 55 4", String.join(" ", r.getRoleId(), r.getRoleName(), r.getServerId(),
                r.getRoleCareer(), "" + r.getRoleLevel(), r.getCE(), r.getDPH(), "" + r.getVipLevel()));
        List<String> engine = Host.engine(mark);
        // 3969 also sets netState, which with Robolectric's default active network is mobile.
        assertTrue(engine.contains("engine: nativeSetString(netState, mobile)"));
        // 1024 runs its exit script; a 1024 without one runs the kept script
        assertEquals(2, engine.stream().filter("engine: nativeRunScript(Exit_cb, 0)"::equals).count());
        assertTrue(game.isFinishing());
    }

    @Test
    public void sdkExitMethodHandsExitToTheSdkAnd99Exits() throws Exception {
        int mark = Host.engine(0).size();
        // With the switch on, 1024 goes to sdkExitApp unchanged and Exit_cb never runs on the
        // engine; 99 then exits.
        Game game = play(true, "1024@0@Exit_cb", "99");
        assertEquals(Arrays.asList("sdkExitApp 1024@0@Exit_cb", "exit"), game.calls);
        assertTrue(Host.engine(mark).stream().noneMatch(l -> l.contains("nativeRunScript(Exit_cb")));
        assertTrue(game.isFinishing());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() throws Exception {
        Game game = play(false);
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        int mark = Host.engine(0).size();
        // Wi-Fi active gives netState wifi and wifi true; after the network is set to none,
        // netState none and wifi false.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        // Sent straight to AGMHelper rather than through a frame; each 3969 also reaches
        // netConnChange once.
        AGMHelper.getInstance().onCommand("3969");
        List<String> wifi = Host.engine(mark);
        mark += wifi.size();
        shadowOf(cm).setActiveNetworkInfo(null);
        AGMHelper.getInstance().onCommand("3969");
        List<String> none = Host.engine(mark);
        String set = "engine: nativeSetString(";
        assertTrue(wifi.containsAll(Arrays.asList(set + "netState, wifi)", set + "wifi, true)")));
        assertTrue(none.containsAll(Arrays.asList(set + "netState, none)", set + "wifi, false)")));
        assertEquals(Arrays.asList("netConnChange 3969", "netConnChange 3969"), game.calls);
    }
}
