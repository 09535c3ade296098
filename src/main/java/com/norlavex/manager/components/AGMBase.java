/*
 * Process-wide static settings shared across the SDK: request codes, a combined system-UI flag
 * mask, callback script names, network status flags and values read at start-up. init() reads the
 * game type and the exit-method choice from app metadata through EglsBase.gameActivity.
 * loadPropData() turns two entries of EglsBase.sysPropData into the log and monitor switches and
 * passes the log switch on to AGMTester and the native cache. loadRootResProp() fills roleId,
 * gameId, locale and notificationHost from game.prop and user.prop. Each method needs the EglsBase
 * fields it reads to be set first.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.view.View;

import com.norlavex.manager.bean.AGMPropGame;
import com.norlavex.manager.bean.AGMPropUser;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;

public class AGMBase {

    public static final int CODE_OPERATION_SCREEN_SHOT = 0;

    public static final int CODE_REQUEST_START_NOTIFY = 1;

    public static final int CODE_REQUEST_END_NOTIFY = 2;

    /**
     * Index 0 holds an empty string and index 1 holds the record-audio permission.
     */
    public static final String[] scriptPermissonName = new String[] {
            "",
            Manifest.permission.RECORD_AUDIO,
    };

    public static boolean STATUS_WIFI = false;

    public static boolean STATUS_MOBILE = false;

    public static boolean STATUS_CONNECTION = false;

    public static final int TYPE_GAME_NORMAL = 0;

    public static final int TYPE_GAME_ARMED_WARRIORS= 1;

    public static final int TYPE_GAME_MOBA = 2;

    /**
     * Stays TYPE_GAME_NORMAL until init() reads the game_type metadata, or if that key is absent.
     */
    public static int gameType = TYPE_GAME_NORMAL;

    public static boolean isUseSDKExitMethod = false;

    public static int bgImageId = 0;

    public static String roleId = "";

    public static String gameId = "";

    /**
     * This key and PROP_NAME_MONITOR are looked up in EglsBase.sysPropData by loadPropData().
     */
    public static final String PROP_NAME_LOG = "OpenGodModeForWarrior";

    public static final String PROP_NAME_MONITOR = "OpenGodModeForMagician";

    public static boolean isEnablePrintLog = false;

    /**
     * loadPropData() only ever sets this to true and never turns it back off.
     * AGMFloateGyroscope.show() returns early while it is false.
     */
    public static boolean isEnableMonitor = false;

    public static String locale = "";

    public static String messageSign = "";

    public static String notificationHost = "";

    public static String loginCallbackScript = "Channel_login_callback";

    public static String logoutCallbackScript = "Channel_logout_callback";

    public static String videoCallbackScript = "";

    public static String shareCallbackScript = "";

    public static String operationCallbackScript = "Device_operation_callback";

    public static String exitScript = "";


    public static final int VIEW_SYSTEM_UI_FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;

    public static final int VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    public static final int VIEW_SYSTEM_UI_FLAG_IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE;

    public static final int VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKYE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * ORs all seven flags into one mask: hide the status and navigation bars, use sticky immersive
     * mode, and keep the layout stable and laid out behind both bars.
     */
    public static final int VISIBILITY_FULLSCREEN = VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION | VIEW_SYSTEM_UI_FLAG_FULLSCREEN |
            VIEW_SYSTEM_UI_FLAG_IMMERSIVE | VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKYE | VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE
            | VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    public static final String ACTION_RECEIVER_WATCHER_LOG = "com.norlavex.agm.ACTION_RECEIVER_WATCHER_LOG";

    /**
     * EglsBase.gameActivity must already be set. Missing metadata keys fall back to
     * TYPE_GAME_NORMAL and false.
     */
    public static void init() {
        gameType = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("game_type", TYPE_GAME_NORMAL);
        isUseSDKExitMethod = AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("use_sdk_exit_method", false);

    }

    /**
     * Does nothing when sysPropData is null or empty. Boolean.parseBoolean returns true only for
     * "true" in any letter case, so a missing key or any other text turns logging off. An
     * exception is printed, and the steps after it are skipped.
     */
    public static void loadPropData() {
        if (null != EglsBase.sysPropData && EglsBase.sysPropData.size() > 0) {
            try {
                boolean enableLog = Boolean.parseBoolean(EglsBase.sysPropData.get(PROP_NAME_LOG));
                if (enableLog) {
                    AGMBase.isEnablePrintLog = true;
                    AGMTester.setPrint(true);
                    AGMNativeHelper.setNativeCache(
                            AGMCache.LOG,
                            "true");
                } else {
                    AGMBase.isEnablePrintLog = false;
                    AGMTester.setPrint(false);
                    AGMNativeHelper.setNativeCache(
                            AGMCache.LOG,
                            "false");
                }
                // Unlike the log switch, a false value leaves isEnableMonitor unchanged.
                boolean enableMonitor = Boolean.parseBoolean(EglsBase.sysPropData.get(PROP_NAME_MONITOR));
                if (enableMonitor) {
                    AGMBase.isEnableMonitor = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call builds new AGMPropGame and AGMPropUser instances, so both files are reread.
     * Missing keys set the matching fields to "".
     */
    public static void loadRootResProp() {
        AGMPropGame propGame =  AGMPropGame.Create();
        AGMPropUser propUser = AGMPropUser.Create();
        roleId = propUser.getRoleIdStr();
        gameId = propGame.getGameSignStr();
        locale = propUser.getLanguageStr();
        notificationHost = propGame.getNotifyUrlStr();
    }

    /**
     * Because def comes first, ordinals 1 to 6 (zh_CN through en_GB) match the same positions in
     * the AGMPropBase language table. From 7 on they differ: ru_RU here, en_CA there.
     */
    public enum AGMGameLocale {
        def,

        /**
         * Chinese: {@code "zh_CN"}.
         * Should use zh_CN
         */
        zh_CN,

        /**
         * english: {@code "en_US"}.
         * Should use en_US
         */
        en_US,

        /**
         * Chinese-tradional: {@code "zh_TW"}.
         * Should use zh_TW
         */
        zh_TW,

        /**
         * korean: {@code "ko_KR"}.
         *  Should use ko_KR
         */
        ko_KR,

        /**
         * japanese: {@code "ja_JP"}.
         * Should use ja_JP
         */
        ja_JP,

        /**
         * england: {@code "en_GB"}.
         * Should use en_GB
         */
        en_GB,
        /**
         * russian: {@code "ru_RU"}.
         * Should use ru_RU
         */
        ru_RU,

        /**
         * German: {@code "de_DE"}.
         * Should use de_DE
         */
        de_DE,

        /**
         * Arabian: {@code "ar_AE"}.
         * Should use ar_AE
         */
        ar_AE,

        /**
         * France: {@code "fr_FR"}.
         * Should use fr_FR
         */
        fr_FR,

        /**
         * Portuguese: {@code "pt_BR"}.
         * Should use pt_BR
         */
        pt_BR,
        /**
         * Thai: {@code "th_TH"}.
         * Should use th_TH
         */
        th_TH,
        /**
         * Iraqian: {@code "ar_IQ"}.
         * Should use ar_IQ
         */
        ar_IQ,
        /**
         * Indonesian: {@code "id_ID"}.
         * Should use id_ID
         */
        id_ID,
        /**
         * vietnamese: {@code "vi_VN"}.
         * Should use vi_VN
         */
        vi_VN,
    }
}
