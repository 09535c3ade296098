/*
 * Static helpers around an Activity: a first-run flag kept in private SharedPreferences together
 * with a weak reference to the launching activity, reads of the app's manifest meta-data, screen
 * and navigation-bar sizes taken from two kinds of display metrics, an MD5-based folder name,
 * device identifiers, the app's settings page and vibration. On the first launch, setFirstRun must
 * run before isFirstRun, because it clears the stored flag at once and only the remembered
 * activity keeps the answer true. The identifier and vibration helpers go through
 * EglsBase.gameActivity, so that field must be set before they are called.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.norlavex.support.components.EglsBase;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtil {
    private static final String PREFS_NAME = "egls_support";
    private static final String KEY_FIRST_RUN = "first_run";

    // The activity (launch) that found no first-run record: it stays a first run until it goes away.
    private static WeakReference<Activity> firstRunActivity = null;

    /**
     * Records that the app has run. Called at start, before isFirstRun(): the launch that finds no
     * record still reports isFirstRun() == true; later launches report false.
     */
    public static void setFirstRun(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored flag reads as true when the key is absent, so only a launch with no record
        // enters here. It remembers this activity and writes false at once; commit() writes
        // synchronously, so the record survives even if the launch ends right after.
        if (sp.getBoolean(KEY_FIRST_RUN, true)) {
            firstRunActivity = new WeakReference<Activity>(activity);
            sp.edit().putBoolean(KEY_FIRST_RUN, false).commit();
        }
    }

    /**
     * True during the first launch after install.
     */
    public static boolean isFirstRun(Activity activity) {
        // This is an identity check: only the exact instance passed to setFirstRun counts. A
        // recreated activity, for example after rotation, is a different object and falls through
        // to the stored flag, which is false by then.
        if (firstRunActivity != null && firstRunActivity.get() == activity) {
            return true;
        }
        // Before any setFirstRun call, the missing key reads as true; after it, this reads false.
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_RUN, true);
    }

    /**
     * The application's meta-data; an empty Bundle when there is none.
     */
    public static Bundle getAppMeta(Activity activity) {
        try {
            // The metaData field is only filled in when GET_META_DATA is requested.
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If looking up its own package fails, the trace is printed and an empty Bundle is
            // returned, so the getInt readers below fall back to their defaults.
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Publishment area from meta-data "EGLS_PUBLISHMENT_AREA" (1 CN ... 10 SG, 0 = not set).
     */
    public static int getPublishmentArea(Activity activity) {
        // This goes through getAppMeta, so a missing key and a failed lookup both give 0.
        return getAppMeta(activity).getInt("EGLS_PUBLISHMENT_AREA", 0);
    }

    /**
     * Server type from meta-data "EGLS_PLATFORM_SERVER" (0 = not set).
     */
    public static int getPlatformServer(Activity activity) {
        return getAppMeta(activity).getInt("EGLS_PLATFORM_SERVER", 0);
    }

    /**
     * Physical screen width in px (including system bars).
     */
    public static int getScreenWidth(Activity activity) {
        // Real metrics cover the whole display, including system decorations, unlike the
        // getMetrics values the bar helpers subtract.
        return getRealMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        // Height counterpart of getScreenWidth, also from real metrics, so status and navigation
        // bars are included.
        return getRealMetrics(activity).heightPixels;
    }

    /**
     * Width taken by the navigation bar (landscape): physical width minus usable width.
     */
    public static int getVirtualBarWidth(Activity activity) {
        // Example: a real width of 2340 and a usable width of 2208 give 132. When the bar sits at
        // the bottom or is hidden, the widths match and the result is 0.
        return getRealMetrics(activity).widthPixels - getMetrics(activity).widthPixels;
    }

    /**
     * Height taken by the navigation bar (portrait): physical height minus usable height.
     */
    public static int getVirtualBarHeight(Activity activity) {
        // Example: a real height of 2340 and a usable height of 2208 give 132; a side bar gives 0.
        return getRealMetrics(activity).heightPixels - getMetrics(activity).heightPixels;
    }

    /**
     * Directory name for a package: hex MD5 of the name, e.g. for the folder under <sd>/EGLS/.
     */
    public static String enCode(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            // Each of the 16 digest bytes becomes two lowercase hex digits, 32 characters in all.
            // The & 0xf is needed because b is sign-extended by the shift: for b = -1 (0xff), b >>
            // 4 is -1, and masking gives 15, which is 'f'.
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16));
                builder.append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback when MD5 is unavailable: the name with its dots replaced, e.g. "com.a.b"
            // gives "com_a_b", so a folder name is still produced, though unlike the hashed form.
            return str.replace('.', '_');
        }
    }

    /**
     * Build.SERIAL ("unknown" where the system hides it).
     */
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * Settings.Secure.ANDROID_ID of the game activity; "" when not available.
     */
    public static String getUniqueNumber() {
        // The null check turns a missing ID into "" for callers.
        String id = Settings.Secure.getString(EglsBase.gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void openAppDetailSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the URI "package:<name>", which tells the details screen which app to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // NEW_TASK lets the settings screen start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * One-shot vibration; amplitude 1..255 or -1 (VibrationEffect.DEFAULT_AMPLITUDE).
     */
    public static void vibrate(int milliseconds, int amplitude) {
        Vibrator vibrator = getVibrator();
        // VibrationEffect exists only from API 26; older systems get the plain duration, and the
        // amplitude is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Waveform vibration; repeat is the index to repeat from, -1 for no repeat.
     */
    public static void vibrate(long[] timings, int[] amplitudes, int repeat) {
        Vibrator vibrator = getVibrator();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, repeat));
        } else {
            // Before API 26 the amplitudes array is not used; timings and repeat keep the same
            // meaning.
            vibrator.vibrate(timings, repeat);
        }
    }

    private static Vibrator getVibrator() {
        // This uses the game activity rather than a passed context, so EglsBase.gameActivity must
        // be set.
        return (Vibrator) EglsBase.gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics gives the area available to the app, without decorations such as the
        // navigation bar. The bar helpers subtract it from the real size.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
