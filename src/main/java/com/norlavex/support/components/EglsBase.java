/*
 * Holds the SDK's shared state in static fields and fills it in a fixed order: prepare records the
 * game Activity, starts the worker pool, reads manifest settings and probes the device; init then
 * sets module flags, locale, app identity and a layout listener, and calls onInitOK. loadPropFiles
 * reads two prop files from external storage into the maps that init creates, so it must run after
 * init. The layout listener and the gyroscope listener broadcast window-size and angular-velocity
 * changes as Intents. Every field is public static, so any class in the process reads the values
 * these methods write.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.view.ViewTreeObserver;

import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DeviceUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static-only holder with no instance state. Every method reads or writes the shared fields
 * declared here, and most assume prepare has already stored gameActivity.
 */
public class EglsBase {
    /**
     * Module inclusion flags. Only init sets them to true, based on the mode it is given; nothing
     * in this class resets them.
     */
    public static boolean isIncludeAGM = false;
    public static boolean isIncludeAGS = false;
    public static boolean isIncludeAGP = false;

    public static String sdkName;// SDK的名称
    public static String sdkVersion;// SDK的版本号
    /**
     * Highest mode passed to init so far. init only raises it, so a later call with a smaller mode
     * leaves it unchanged.
     */
    public static int sdkMode = 0; // SDK的模式

    public static String packageName;// 包名
    public static String labelName;// 应用名
    public static Drawable appIconDrawable = null;// 应用图标

    public static String eglsAppId;// AWG的游戏ID

    /**
     * The server and area values come from AppUtil in prepare. The pay channel comes from manifest
     * meta-data, defaulting to -1 when the key is absent. All three stay 0 until prepare runs.
     */
    public static int eglsPlatformServer = 0;// 服务器类型
    public static int eglsPublishmentArea = 0;// 所属发行区域
    public static int eglsPayChannel = 0;// 支付渠道

    /**
     * Orientation captured once in prepare. The gyroscope listener reads it at each event to
     * decide whether X and Y are swapped.
     */
    public static int gameOrientation = 0;// 方向
    /**
     * Updated on every global layout pass of the decor view, not only at startup.
     */
    public static int gameDisplayWidth = 0;// 显示宽
    public static int gameDisplayHeight = 0;// 显示高

    public static int devicePhysicalWidth = 0;// 物理屏幕宽
    public static int devicePhysicalHeight = 0;// 物理屏幕高
    public static int deviceVirtualBarSize = 0;// 虚拟栏的大小

    public static String permissionContent = "";// 获取应用权限的说明

    public static String localName = "";
    public static String language = "";
    public static String country = "";

    public static String soType;

    public static String[] deviceABIS;// 设备CPU支持的平台
    public static String deviceModel = "";// 设备型号
    public static String deviceVersion = "";// 设备的系统版本
    public static String deviceBrand = "";// 设备的商标

    public static float deviceAvailableRAM = 0;// 系统可用内存大小
    public static float deviceTotalRAM = 0;// 系统总内存大小
    public static float deviceAvailableROM = 0;// 内置ROM可用大小
    public static float deviceTotalROM = 0;// 内置ROM总大小
    public static float deviceAvailableSD = 0;// SDCard可用大小
    public static float deviceTotalSD = 0;// SDCard总大小

    public static String deviceCoreModel = "";// 设备的CPU型号
    public static int deviceCoreNum = 0;// 设备的CPU个数，或HT个数，或核数
    public static String deviceCPUMaxFreq = "";// 设备的CPU最大频率
    public static String deviceGPUMaxFreq = "";// 设备的GPU最大频率

    public static String deviceIPv4 = "";// 设备的IPv4地址

    /**
     * Set only once, by the first prepare call. init, initDir, initResLocal and the listeners all
     * dereference it, so prepare must run before any of them.
     */
    public static Activity gameActivity = null;// 游戏中的Activity引用
    /**
     * Created in prepare. Until then execute silently drops work and submit returns null.
     */
    private static ExecutorService executorService = null;

    /**
     * Set to true inside init before the permission check, so a repeated init skips setup and only
     * re-notifies the listener.
     */
    public static boolean isInitOK = false;
    /**
     * Guards loadPropFiles so the directories and prop files are set up and read only once.
     */
    public static boolean isLoadPropFile = false;
    public static OnEglsBaseListener onEglsBaseListener = null;// 监听

    /**
     * Both maps are created in init's first-run branch. loadPropFiles fills them in place, so
     * calling it before init would pass null maps to FileUtil.loadPropFile.
     */
    public static HashMap<String, String> sysPropData = null;// 系统prop数据
    public static HashMap<String, String> gamePropData = null;// 游戏prop数据

    /**
     * The manager, sensor and listener are all assigned together in prepare. startSensorEvent and
     * stopSensorEvent check them for null so they are harmless before prepare.
     */
    private static SensorManager mSensorManager = null;
    private static Sensor mSensor = null;
    private static SensorEventListener mSensorEventListener = null;

    public static String externalFileDir = "";
    public static String externalCacheDir = "";

    public static String internalFileDir = "";
    public static String internalCacheDir = "";

    public static String sdRootDir = "";
    /**
     * Assigned by loadPropFiles. The shared file lives at <sdRoot>/EGLS/egls.prop, and the game
     * file at <sdRoot>/EGLS/<encoded package name>/player.prop.
     */
    public static File sysPropFile = null;
    public static File gamePropFile = null;

    /**
     * Precondition: prepare must have stored gameActivity, or the first-run branch throws on its
     * first dereference. The first call does the full setup. Every later call only swaps the
     * listener and calls onInitOK again.
     */
    public static void init(int sdkMode, OnEglsBaseListener onEglsBaseListener) {
        LogUtil.debug("EglsBase -> init()");

        // Mode 0 has no break, so it falls through into case 3 and sets all three flags. Mode 3
        // sets AGS and AGP, mode 1 sets AGM only, and mode 2 sets AGS only. Other values set
        // nothing. Flags are only ever turned on, so calls with different modes accumulate.
        switch (sdkMode) {
            case 0: {
                EglsBase.isIncludeAGM = true;
            }
            case 3: {
                EglsBase.isIncludeAGS = true;
                EglsBase.isIncludeAGP = true;
            }
            break;
            case 1: {
                EglsBase.isIncludeAGM = true;
            }
            break;
            case 2: {
                EglsBase.isIncludeAGS = true;
            }
            break;
            default:
                break;
        }

        // Example: init(2) after init(3) leaves sdkMode at 3, although init(2) still sets
        // isIncludeAGS.
        if (sdkMode > EglsBase.sdkMode) {
            EglsBase.sdkMode = sdkMode;
        }

        // Replaced on every call, so only the most recent caller's listener receives onInitOK or
        // is later reached through this field.
        EglsBase.onEglsBaseListener = onEglsBaseListener;

        // 是否不是第一次初始化
        if (!EglsBase.isInitOK) {
            // Must run before onInitOK, whose listeners read localName.
            initResLocal(EglsBase.gameActivity);
            // Called before isFirstRun is checked further down. Whether that later check still
            // reports a first run depends on AppUtil's handling of this flag.
            AppUtil.setFirstRun(EglsBase.gameActivity);

            EglsBase.packageName = EglsBase.gameActivity.getPackageName();
            EglsBase.labelName = EglsBase.gameActivity.getPackageManager()
                    .getApplicationLabel(EglsBase.gameActivity.getApplicationInfo()).toString();
            EglsBase.appIconDrawable = EglsBase.gameActivity.getPackageManager()
                    .getApplicationIcon(EglsBase.gameActivity.getApplicationInfo());

            // Created fresh here and only here. loadPropFiles later fills these same instances.
            EglsBase.sysPropData = new HashMap<String, String>();
            EglsBase.gamePropData = new HashMap<String, String>();

            try {
                // The string form is tried first. A numeric meta-data value does not come back as
                // a string, so the empty default triggers the getInt fallback: an int of 1024
                // becomes "1024", and a missing key becomes "0". Any exception, from either
                // lookup, yields "unknown".
                EglsBase.eglsAppId = AppUtil.getAppMeta(EglsBase.gameActivity).getString("EGLS_APP_ID", "");
                if (FormatUtil.isEmpty(EglsBase.eglsAppId)) {
                    EglsBase.eglsAppId = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_APP_ID", 0) + "";
                }
            } catch (Exception e) {
                EglsBase.eglsAppId = "unknown";
            }

            try {
                // Resource lookups fall back to built-in defaults if the named string resource is
                // missing or any exception is thrown.
                EglsBase.sdkName = EglsBase.gameActivity
                        .getString(ResUtil.getStringId(EglsBase.gameActivity, "channel_sdk_name"));
            } catch (Exception e) {
                EglsBase.sdkName = "EGLS Android Game SDK";
            }
            try {
                EglsBase.sdkVersion = EglsBase.gameActivity
                        .getString(ResUtil.getStringId(EglsBase.gameActivity, "channel_sdk_version"));
            } catch (Exception e) {
                EglsBase.sdkVersion = "4.5.23";
            }

            // The listener stays registered for the decor view's lifetime. It fires on every
            // layout pass, including keyboard and system-bar changes, not just once.
            EglsBase.gameActivity.getWindow().getDecorView().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            EglsBase.gameActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                            // The visible frame excludes areas covered by system bars or the soft
                            // keyboard, while the root size is the full decor view. For example,
                            // with a decor of 1080x2340 and a frame whose top is 80 and bottom
                            // 2340, the display height is 2260 against a root height of 2340.
                            int winDisplayWidth = r.right - r.left;
                            int winDisplayHeight = r.bottom - r.top;
                            int winRootWidth = EglsBase.gameActivity.getWindow().getDecorView().getWidth();
                            int winRootHeight = EglsBase.gameActivity.getWindow().getDecorView().getHeight();

                            Intent intent = new Intent("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
                            intent.putExtra("windowRootWidth", winRootWidth);
                            intent.putExtra("windowRootHeight", winRootHeight);
                            intent.putExtra("windowDisplayWidth", winDisplayWidth);
                            intent.putExtra("windowDisplayHeight", winDisplayHeight);

                            // The static size is updated before the broadcast is sent, so
                            // receivers that read gameDisplayWidth and gameDisplayHeight see the
                            // new values.
                            EglsBase.gameDisplayWidth = winDisplayWidth;
                            EglsBase.gameDisplayHeight = winDisplayHeight;

                            EglsBase.gameActivity.sendBroadcast(intent);
                        }
                    });

            // Set before the first-run branch, so a re-entrant init from the permission screen or
            // a listener takes the simple re-notify path.
            EglsBase.isInitOK = true;

            // On a first run on Android 6.0 (M) or later, with targetSdkVersion at least M, the
            // permission activity is started and this method does not call onInitOK itself. In
            // every other first-run case the listener is notified directly.
            if (AppUtil.isFirstRun(EglsBase.gameActivity)) {
                int targetSdkVersion = EglsBase.gameActivity.getApplicationInfo().targetSdkVersion;// 获取目标SDK版本
                int sysSdkVersion = Build.VERSION.SDK_INT; // 获取系统SDK版本
                if (targetSdkVersion >= Build.VERSION_CODES.M && sysSdkVersion >= Build.VERSION_CODES.M) {
                    EglsBase.gameActivity.startActivity(new Intent(EglsBase.gameActivity, EglsPermissionActivity.class));
                } else {
                    if (EglsBase.onEglsBaseListener != null) {
                        EglsBase.onEglsBaseListener.onInitOK();
                    }
                }
            } else {
                if (EglsBase.onEglsBaseListener != null) {
                    EglsBase.onEglsBaseListener.onInitOK();
                }
            }
        } else {
            // Repeat calls skip all setup but still notify the current listener, if one is set.
            if (EglsBase.onEglsBaseListener != null) {
                EglsBase.onEglsBaseListener.onInitOK();
            }
        }
    }

    /**
     * Fills the directory fields; called from loadPropFiles. When no external storage is mounted,
     * sdRootDir is "", so externalFileDir and the prop paths built from it start at the filesystem
     * root separator.
     */
    private static void initDir() {
        // 是否有sdcard
        EglsBase.sdRootDir = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory()
                .getAbsolutePath() : "";

        // The path is assembled by hand from sdRootDir and packageName rather than asked of the
        // Context, so it needs packageName, which init sets.
        EglsBase.externalFileDir = EglsBase.sdRootDir + File.separator + "Android" + File.separator + "data"
                + File.separator + EglsBase.packageName + File.separator + "files";

        // getExternalCacheDir can return null when shared storage is unavailable. In that case an
        // empty string is stored instead.
        File externalCacheDirFile = EglsBase.gameActivity.getApplicationContext().getExternalCacheDir();
        EglsBase.externalCacheDir = externalCacheDirFile != null ? externalCacheDirFile.getAbsolutePath() : "";

        EglsBase.internalFileDir = EglsBase.gameActivity.getApplicationContext().getFilesDir().getAbsolutePath();

        EglsBase.internalCacheDir = EglsBase.gameActivity.getApplicationContext().getCacheDir().getAbsolutePath();

        LogUtil.debug("EglsBase -> initDir():sdRootDir = " + EglsBase.sdRootDir);
        LogUtil.debug("EglsBase -> initDir():externalFileDir = " + EglsBase.externalFileDir);
        LogUtil.debug("EglsBase -> initDir():externalCacheDir = " + EglsBase.externalCacheDir);
        LogUtil.debug("EglsBase -> initDir():internalFileDir = " + EglsBase.internalFileDir);
        LogUtil.debug("EglsBase -> initDir():internalCacheDir = " + EglsBase.internalCacheDir);
    }

    /**
     * 初始化本地语言
     */
    private static void initResLocal(Activity act) {
        // Reads the application's configuration locale, not the Activity's own configuration.
        Configuration config = act.getApplicationContext().getResources().getConfiguration();

        // Language is lowercased and country uppercased before the comparisons below, so the
        // checks use lowercase literals.
        EglsBase.language = config.locale.getLanguage().toLowerCase();
        EglsBase.country = config.locale.getCountry().toUpperCase();

        // Fills a default country only when the locale has none. en, ja and ko must match exactly,
        // while ru, th and vi match by substring. Example: "ja" with no country gives "ja_JP". A
        // language such as "de" with no country keeps an empty country, giving "de_".
        if (FormatUtil.isEmpty(EglsBase.country)) {
            if (EglsBase.language.equals("en")) {
                EglsBase.country = "US";
            } else if (EglsBase.language.equals("ja")) {
                EglsBase.country = "JP";
            } else if (EglsBase.language.equals("ko")) {
                EglsBase.country = "KR";
            } else if (EglsBase.language.contains("ru")) {
                EglsBase.country = "RU";
            } else if (EglsBase.language.contains("th")) {
                EglsBase.country = "TH";
            } else if (EglsBase.language.contains("vi")) {
                EglsBase.country = "VN";
            }
        }

        // Composed once at init time. A later locale change in the system is not reflected here.
        EglsBase.localName = EglsBase.language + "_" + EglsBase.country;

        LogUtil.debug("EglsBase -> initResLocal():language = " + EglsBase.language);
        LogUtil.debug("EglsBase -> initResLocal():country = " + EglsBase.country);
        LogUtil.debug("EglsBase -> initResLocal():localName = " + EglsBase.localName);
    }

    /**
     * 中国发行区域
     */
    public static boolean isCNPublishment() {
        // The area predicates compare against codes 1 through 10, one code per predicate. The
        // default of 0 before prepare matches none of them.
        return EglsBase.eglsPublishmentArea == 1;
    }

    /**
     * 台湾/香港发行区域
     */
    public static boolean isTWPublishment() {
        return EglsBase.eglsPublishmentArea == 2;
    }

    /**
     * 韩国发行区域
     */
    public static boolean isKRPublishment() {
        return EglsBase.eglsPublishmentArea == 3;
    }

    /**
     * 日本发行区域
     */
    public static boolean isJPPublishment() {
        return EglsBase.eglsPublishmentArea == 4;
    }

    /**
     * 美国发行区域
     */
    public static boolean isUSPublishment() {
        return EglsBase.eglsPublishmentArea == 5;
    }

    /**
     * 俄罗斯发行区域
     */
    public static boolean isRUPublishment() {
        return EglsBase.eglsPublishmentArea == 6;
    }

    /**
     * 泰国发行区域
     */
    public static boolean isTHPublishment() {
        return EglsBase.eglsPublishmentArea == 7;
    }

    /**
     * 越南发行区域
     */
    public static boolean isVNPublishment() {
        return EglsBase.eglsPublishmentArea == 8;
    }

    /**
     * 印度尼西亚发行区域
     */
    public static boolean isIDPublishment() {
        return EglsBase.eglsPublishmentArea == 9;
    }

    /**
     * 新加坡发行区域
     */
    public static boolean isSGPublishment() {
        return EglsBase.eglsPublishmentArea == 10;
    }

    /**
     * 无支付
     */
    public static boolean isNonePay() {
        // The pay predicates compare against codes 0 through 5. The default of -1, used when
        // EGLS_PAY_CHANNEL is absent from the meta-data, matches none, not even isNonePay.
        return EglsBase.eglsPayChannel == 0;
    }

    /**
     * AWGP支付
     */
    public static boolean isEglsPay() {
        return EglsBase.eglsPayChannel == 1;
    }

    /**
     * GooglePlay支付
     */
    public static boolean isGooglePay() {
        return EglsBase.eglsPayChannel == 2;
    }

    /**
     * MyCard支付
     */
    public static boolean isMycardPay() {
        return EglsBase.eglsPayChannel == 3;
    }

    /**
     * OneStore支付
     */
    public static boolean isOneStorePay() {
        return EglsBase.eglsPayChannel == 4;
    }

    /**
     * Gash支付
     */
    public static boolean isGashPay() {
        return EglsBase.eglsPayChannel == 5;
    }

    /**
     * One-shot: the null check on gameActivity means only the first Activity passed in is kept.
     * Later calls, even with a new Activity, change nothing.
     */
    public static void prepare(Activity gameActivity) {
        if (EglsBase.gameActivity == null) {
            // The pool has 4 core threads growing to 8 only once the 512-slot queue is full. When
            // all 8 threads are busy and the queue is full, DiscardPolicy drops new tasks
            // silently, without throwing.
            EglsBase.executorService = new ThreadPoolExecutor(4, 8, 0, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(512), new ThreadPoolExecutor.DiscardPolicy());

            EglsBase.gameActivity = gameActivity;
            EglsBase.eglsPublishmentArea = AppUtil.getPublishmentArea(EglsBase.gameActivity);
            EglsBase.eglsPlatformServer = AppUtil.getPlatformServer(EglsBase.gameActivity);

            // Read with a -1 default, so a missing key leaves a value distinct from the 0 that
            // isNonePay checks.
            EglsBase.eglsPayChannel = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_PAY_CHANNEL", -1);

            // 用于陀螺仪等
            EglsBase.mSensorManager = (SensorManager) gameActivity.getSystemService(Context.SENSOR_SERVICE);
            // Null on devices without a gyroscope. startSensorEvent then does nothing, because it
            // checks mSensor.
            EglsBase.mSensor = EglsBase.mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);// 角速度传感器
            // The listener is only built here. It receives events only after startSensorEvent
            // registers it.
            EglsBase.mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Gyroscope values are angular rates in rad/s around the device's X, Y and Z
                    // axes.
                    float ratex = event.values[0];
                    float ratey = event.values[1];
                    float ratez = event.values[2];
                    if (EglsBase.gameActivity != null) {
                        Intent intent = new Intent("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");

                        // In landscape the axes are sent unchanged, and in portrait X and Y are
                        // swapped. Any other orientation value adds no X or Y extra, so receivers
                        // then get only angularVelocityZ.
                        if (EglsBase.gameOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            intent.putExtra("angularVelocityX", ratex);
                            intent.putExtra("angularVelocityY", ratey);
                        } else if (EglsBase.gameOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            intent.putExtra("angularVelocityX", ratey);
                            intent.putExtra("angularVelocityY", ratex);
                        }

                        // Z is sent in every orientation because the swap only concerns the
                        // in-plane axes.
                        intent.putExtra("angularVelocityZ", ratez);
                        EglsBase.gameActivity.sendBroadcast(intent);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };

            // 启动时的方向
            EglsBase.gameOrientation = EglsBase.gameActivity.getResources().getConfiguration().orientation;

            // 物理宽高
            EglsBase.devicePhysicalWidth = AppUtil.getScreenWidth(EglsBase.gameActivity);
            // Both dimensions are read at startup in the current orientation, so width and height
            // follow that orientation.
            EglsBase.devicePhysicalHeight = AppUtil.getScreenHeight(EglsBase.gameActivity);

            // 虚拟栏大小
            if (EglsBase.gameOrientation == Configuration.ORIENTATION_LANDSCAPE) {// 横向
                // In landscape the navigation bar's width is measured, and in portrait its height.
                // Any other orientation leaves deviceVirtualBarSize at 0.
                EglsBase.deviceVirtualBarSize = AppUtil.getVirtualBarWidth(EglsBase.gameActivity);
            } else if (EglsBase.gameOrientation == Configuration.ORIENTATION_PORTRAIT) {// 竖向
                EglsBase.deviceVirtualBarSize = AppUtil.getVirtualBarHeight(EglsBase.gameActivity);
            }

            LogUtil.debug("EglsBase -> prepare():devicePhysicalWidth = " + EglsBase.devicePhysicalWidth);
            LogUtil.debug("EglsBase -> prepare():devicePhysicalHeight = " + EglsBase.devicePhysicalHeight);
            LogUtil.debug("EglsBase -> prepare():deviceVirtualBarSize = " + EglsBase.deviceVirtualBarSize);
            LogUtil.debug("EglsBase -> prepare():gameOrientation = " + EglsBase.gameOrientation);

            // 显示参数
            int densityDpi = EglsBase.gameActivity.getResources().getDisplayMetrics().densityDpi;
            // These display metrics are only logged and are not stored in any field.
            float scaledDensity = EglsBase.gameActivity.getResources().getDisplayMetrics().scaledDensity;
            float density = EglsBase.gameActivity.getResources().getDisplayMetrics().density;
            float xdpi = EglsBase.gameActivity.getResources().getDisplayMetrics().xdpi;
            float ydpi = EglsBase.gameActivity.getResources().getDisplayMetrics().ydpi;
            int width = EglsBase.gameActivity.getResources().getDisplayMetrics().widthPixels;
            int height = EglsBase.gameActivity.getResources().getDisplayMetrics().heightPixels;

            LogUtil.debug("EglsBase -> prepare():densityDpi = " + densityDpi); // 密度
            LogUtil.debug("EglsBase -> prepare():scaledDensity = " + scaledDensity); // 字体缩放
            LogUtil.debug("EglsBase -> prepare():density = " + density); // 屏幕压缩比例
            LogUtil.debug("EglsBase -> prepare():xdpi = " + xdpi);
            LogUtil.debug("EglsBase -> prepare():ydpi = " + ydpi);
            LogUtil.debug("EglsBase -> prepare():width = " + width);
            LogUtil.debug("EglsBase -> prepare():height = " + height);

            EglsBase.deviceModel = DeviceUtil.getModel();
            LogUtil.debug("EglsBase -> prepare():deviceModel = " + EglsBase.deviceModel);

            EglsBase.deviceVersion = DeviceUtil.getVersion();
            LogUtil.debug("EglsBase -> prepare():deviceVersion = " + EglsBase.deviceVersion);

            EglsBase.deviceBrand = DeviceUtil.getBrand();
            LogUtil.debug("EglsBase -> prepare():deviceBrand = " + EglsBase.deviceBrand);

            // The loop assumes getABIS returns a non-null array.
            EglsBase.deviceABIS = DeviceUtil.getABIS();
            for (int i = 0; i < EglsBase.deviceABIS.length; i++) {
                LogUtil.debug("EglsBase -> prepare():deviceABIS[" + i + "] = " + EglsBase.deviceABIS[i]);
            }

            // RAM, ROM and SD figures are single snapshots taken at prepare time. They are not
            // refreshed later.
            EglsBase.deviceAvailableRAM = DeviceUtil.getAvailableRAM(EglsBase.gameActivity);
            LogUtil.debug("EglsBase -> prepare():deviceAvailableRAM = " + EglsBase.deviceAvailableRAM);

            EglsBase.deviceTotalRAM = DeviceUtil.getTotalRAM(EglsBase.gameActivity);
            LogUtil.debug("EglsBase -> prepare():deviceTotalRAM = " + EglsBase.deviceTotalRAM);

            EglsBase.deviceAvailableROM = DeviceUtil.getAvailableROM();
            LogUtil.debug("EglsBase -> prepare():deviceAvailableROM = " + EglsBase.deviceAvailableROM);

            EglsBase.deviceTotalROM = DeviceUtil.getTotalROM();
            LogUtil.debug("EglsBase -> prepare():deviceTotalROM = " + EglsBase.deviceTotalROM);

            EglsBase.deviceAvailableSD = DeviceUtil.getAvailableSD();
            LogUtil.debug("EglsBase -> prepare():deviceAvailableSD = " + EglsBase.deviceAvailableSD);

            EglsBase.deviceTotalSD = DeviceUtil.getTotalSD();
            LogUtil.debug("EglsBase -> prepare():deviceTotalSD = " + EglsBase.deviceTotalSD);

            EglsBase.deviceCoreModel = DeviceUtil.getCoreModel();
            LogUtil.debug("EglsBase -> prepare():deviceCoreModel = " + EglsBase.deviceCoreModel);

            EglsBase.deviceCoreNum = DeviceUtil.getCoreNum();
            LogUtil.debug("EglsBase -> prepare():deviceCoreNum = " + EglsBase.deviceCoreNum);

            EglsBase.deviceCPUMaxFreq = DeviceUtil.getCPUMaxFreq();
            LogUtil.debug("EglsBase -> prepare():deviceCPUMaxFreq = " + EglsBase.deviceCPUMaxFreq);

            EglsBase.deviceGPUMaxFreq = DeviceUtil.getGPUMaxFreq();
            LogUtil.debug("EglsBase -> prepare():deviceGPUMaxFreq = " + EglsBase.deviceGPUMaxFreq);

            // Always reset to an empty string here. No code in this class assigns another value.
            EglsBase.deviceIPv4 = "";
        }
    }

    /**
     * 执行异步
     */
    public static void execute(Runnable run) {
        // Work is dropped without notice if prepare has not created the pool, or if the pool
        // discards it when saturated.
        if (EglsBase.executorService != null) {
            EglsBase.executorService.execute(run);
        }
    }

    /**
     * 提交异步
     */
    public static Future submit(Callable callable) {
        // Returns null before prepare, so callers must check the result before calling get. A task
        // discarded by the saturated pool returns a Future that never completes.
        return EglsBase.executorService != null ? EglsBase.executorService.submit(callable) : null;
    }

    /**
     * 加载属性文件
     */
    public static void loadPropFiles() {
        // Precondition: init must already have run, to create sysPropData and gamePropData and set
        // packageName.
        if (!EglsBase.isLoadPropFile) {
            // The directory fields are filled lazily here, not in prepare or init.
            initDir();

            // Built from sdRootDir, so with no mounted storage this resolves to "/EGLS".
            String sysPropFileDir = EglsBase.sdRootDir + File.separator + "EGLS";
            File sysPropFileDirFile = new File(sysPropFileDir);
            if (!sysPropFileDirFile.exists()) {
                // The result of mkdirs is not checked. If it fails, the createNewFile below throws
                // and the load is skipped.
                sysPropFileDirFile.mkdirs();
            }

            String sysPropFilePath = sysPropFileDirFile.getAbsolutePath() + File.separator + "egls.prop";
            EglsBase.sysPropFile = new File(sysPropFilePath);
            // The null check cannot fail right after construction. A failed createNewFile only
            // prints a stack trace, and the exists check further on then skips loading.
            if (EglsBase.sysPropFile != null && !EglsBase.sysPropFile.exists()) {
                try {
                    EglsBase.sysPropFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Loading merges the file's entries into the existing map, so keys already present are
            // overwritten by file values.
            if (EglsBase.sysPropFile.exists() && EglsBase.sysPropFile.isFile()) {
                FileUtil.loadPropFile(EglsBase.sysPropFile, EglsBase.sysPropData);// 加载prop文件到HashMap中
            }

            // Each game gets its own subdirectory named by AppUtil.enCode of the package name,
            // beside the shared egls.prop.
            String gamePropFileDir = sysPropFileDirFile.getAbsolutePath() + File.separator
                    + AppUtil.enCode(EglsBase.packageName);
            File gamePropFileDirFile = new File(gamePropFileDir);
            if (!gamePropFileDirFile.exists()) {
                gamePropFileDirFile.mkdirs();
            }

            String gamePropFilePath = gamePropFileDirFile.getAbsolutePath() + File.separator + "player.prop";
            EglsBase.gamePropFile = new File(gamePropFilePath);
            // Same create-if-missing pattern as the shared file. Failures leave gamePropData as it
            // was.
            if (EglsBase.gamePropFile != null && !EglsBase.gamePropFile.exists()) {
                try {
                    EglsBase.gamePropFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (EglsBase.gamePropFile.exists() && EglsBase.gamePropFile.isFile()) {
                FileUtil.loadPropFile(EglsBase.gamePropFile, EglsBase.gamePropData);// 加载prop文件到HashMap中
            }

            // Set even if neither file could be created or read, so a later call will not retry.
            EglsBase.isLoadPropFile = true;
        }
    }

    /**
     * 启动陀螺仪监听
     */
    public static void startSensorEvent() {
        // Registers at SENSOR_DELAY_GAME. Calling it again re-registers the same listener.
        if (EglsBase.mSensorManager != null && EglsBase.mSensorEventListener != null && EglsBase.mSensor != null) {
            EglsBase.mSensorManager.registerListener(EglsBase.mSensorEventListener, EglsBase.mSensor,
                    SensorManager.SENSOR_DELAY_GAME);// 一般游戏使用这个
        }
    }

    /**
     * 停止陀螺仪监听
     */
    public static void stopSensorEvent() {
        if (EglsBase.mSensorManager != null && EglsBase.mSensorEventListener != null) {
            // Unregisters the listener from every sensor it is attached to. This is a no-op before
            // prepare.
            EglsBase.mSensorManager.unregisterListener(EglsBase.mSensorEventListener);
        }
    }
}
