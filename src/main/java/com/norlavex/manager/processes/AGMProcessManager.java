/*
 * Finds running app processes by walking the numeric entries of /proc and reading each one's
 * command line. A process is kept when its name equals an installed package name. Names are
 * matched exactly, so processes whose names carry a suffix are left out. ActivityManager is asked
 * only when this scan finds nothing.
 */
package com.norlavex.manager.processes;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.norlavex.manager.processes.models.ProcFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists running app processes by reading /proc, since ActivityManager.getRunningAppProcesses()
 * only returns the caller's own processes from Android 5.1 on.
 */
public class AGMProcessManager {

    /**
     * Every /proc/<pid> whose command line is the name of an installed package. When /proc gives
     * none, the processes ActivityManager reports (at least this app's own) are returned. The list
     * may be empty, never null.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();

        // A set gives constant-time lookups while scanning what may be hundreds of pids.
        Set<String> packageNames = new HashSet<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            packageNames.add(info.packageName);
        }

        File[] files = new File("/proc").listFiles();
        if (files != null) {
            for (File file : files) {
                int pid;
                try {
                    // Only numeric entries are processes, so names such as "self" or "meminfo" are
                    // skipped.
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }
                String processName;
                try {
                    processName = new Cmdline(pid).getProcessName();
                } catch (IOException e) {
                    // The process ended or its cmdline can't be read.
                    continue;
                }
                // Exact match: "com.example.app" counts, "com.example.app:push" does not.
                if (packageNames.contains(processName)) {
                    // Only the name, pid and package list are filled; the other fields keep their
                    // defaults.
                    result.add(new ActivityManager.RunningAppProcessInfo(processName, pid, new String[] {processName}));
                }
            }
        }

        if (result.isEmpty()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> own = activityManager.getRunningAppProcesses();
            if (own != null) {
                result.addAll(own);
            }
        }
        return result;
    }

    /**
     * /proc/<pid>/cmdline: the arguments separated by NUL bytes, the first one being the process
     * name.
     */
    private static final class Cmdline extends ProcFile {

        private static final long serialVersionUID = 1L;

        Cmdline(int pid) throws IOException {
            super("/proc/" + pid + "/cmdline");
        }

        String getProcessName() {
            // If the content is com.example.app followed by a NUL and more arguments, the name is
            // com.example.app. Without a NUL the whole content is used. Trimming drops stray
            // whitespace.
            int end = content.indexOf('\0');
            return (end >= 0 ? content.substring(0, end) : content).trim();
        }
    }
}
