/*
 * Reads device facts from Build, ActivityManager, StatFs and the /proc and /sys files, and returns
 * them as plain values. Byte counts are divided by 1024 * 1024 to give float sizes. The file
 * readers never throw: they fall back to "" or "0" when a node is missing or unreadable, and every
 * reader is closed through close().
 */
package com.norlavex.support.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device information. Sizes are in MB.
 */
public class DeviceUtil {
    /**
     * For example, 2147483648 bytes / MB gives 2048.0.
     */
    private static final float MB = 1024f * 1024f;

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Supported ABIs, most preferred first; never null.
     */
    public static String[] getABIS() {
        String[] abis = Build.SUPPORTED_ABIS;
        // A null array becomes an empty one, so callers can loop without a check.
        return abis != null ? abis : new String[0];
    }

    public static float getAvailableRAM(Context context) {
        // availMem is in bytes; it is converted to float before dividing, so fractions of a
        // megabyte are kept.
        return getMemoryInfo(context).availMem / MB;
    }

    public static float getTotalRAM(Context context) {
        return getMemoryInfo(context).totalMem / MB;
    }

    /**
     * Internal storage (the data directory).
     */
    public static float getAvailableROM() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Block count times block size gives bytes as a long, before the float division. Example:
        // 1000 free blocks of 4096 bytes make 4096000 bytes, about 3.91.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / MB;
    }

    public static float getTotalROM() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong() / MB;
    }

    /**
     * External storage (Environment.getExternalStorageDirectory()).
     */
    public static float getAvailableSD() {
        // Same computation on the external storage path; the figure is whatever that volume
        // reports.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / MB;
    }

    public static float getTotalSD() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong() / MB;
    }

    /**
     * CPU model from /proc/cpuinfo ("Hardware", else "model name" / "Processor"); "" when unknown.
     */
    public static String getCoreModel() {
        String model = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf(':');
                // Lines without a colon, such as the blank lines between processor blocks, are
                // skipped.
                if (index < 0) {
                    continue;
                }
                String key = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();
                // A Hardware line wins outright and ends the scan, even when a model name was
                // already kept.
                if (key.equals("Hardware")) {
                    return value;
                }
                // Only the first "model name" or "Processor" value is kept; with four "model name"
                // lines for four cores, the first one is returned.
                if (model.length() == 0 && (key.equals("model name") || key.equals("Processor"))) {
                    model = value;
                }
            }
        } catch (IOException e) {
            // not readable
        } finally {
            // The finally block also closes the reader after the early return from the loop.
            close(reader);
        }
        return model;
    }

    public static int getCoreNum() {
        // This is the count available to the VM at this moment; it can change while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Max frequency of cpu0 in kHz; "0" when unknown.
     */
    public static String getCPUMaxFreq() {
        return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    /**
     * Max GPU clock in Hz (Adreno kgsl node); "0" when unknown.
     */
    public static String getGPUMaxFreq() {
        return readFirstLine("/sys/class/kgsl/kgsl-3d0/max_gpuclk");
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            // Only the first line is read; blank content is treated like a missing file and gives
            // "0".
            if (line != null && line.trim().length() > 0) {
                return line.trim();
            }
        } catch (IOException e) {
            // not readable
        } finally {
            close(reader);
        }
        return "0";
    }

    private static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                // Close errors are ignored, because the value has already been read.
                reader.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
