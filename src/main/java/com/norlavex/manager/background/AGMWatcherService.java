/*
 * Started service that reads the device log through a logcat process on a background thread and
 * keeps lines from its own process. makeLog parses each kept line into the shared AGMLog. The line
 * is then wrapped in a font tag coloured by level and appended to the static lastLog, and the
 * whole text so far is broadcast with ACTION_RECEIVER_WATCHER_LOG. Setting isStartClean empties
 * that text at the next log line and broadcasts the empty result. Binding is not supported.
 */
package com.norlavex.manager.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.norlavex.manager.bean.AGMLog;
import com.norlavex.manager.components.AGMBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AGMWatcherService extends Service {

    /**
     * Not volatile and checked only when logcat prints a line, so a clear request waits for the
     * next line, which is then dropped; the reader resets the flag to false.
     */
    public static boolean isStartClean = false;

    private static final boolean isForceClose = true;

    /**
     * One object reused for every kept line; makeLog overwrites its fields each time.
     */
    private AGMLog agmLog = null;

    private static boolean isGetLogThreadRunning = false;
    /**
     * lastLog grows with every kept line until isStartClean empties it; currentLog holds only the
     * latest coloured line.
     */
    private static String lastLog = "";
    private static String currentLog = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // One log reader for this process, started once.
        if (!isGetLogThreadRunning) {
            isGetLogThreadRunning = true;
            new Thread(new LogRunnable(String.valueOf(android.os.Process.myPid()))).start();
        }
        // After a killed process is restarted, the static flag starts false again, so a new reader
        // starts with the new pid.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class LogRunnable implements Runnable {

        private Process mProcess;
        private BufferedReader mReader;

        private String mCmd = null;
        private String mPid;

        public LogRunnable(String pid) {
            this.mPid = pid;
            // Runtime.exec runs no shell (no pipe): logcat prints threadtime lines, the loop below
            // keeps those of this pid.
            this.mCmd = "logcat -v threadtime *:v";
        }

        @Override
        public void run() {
            try {
                agmLog = new AGMLog();
                mProcess = Runtime.getRuntime().exec(mCmd);
                mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
                String line = null;
                // readLine blocks until logcat prints; it returns null, ending the loop, only when
                // logcat's output closes.
                while ((line = mReader.readLine()) != null) {
                    if (isStartClean) {
                        lastLog = "";
                        Intent cleanIntent = new Intent(AGMBase.ACTION_RECEIVER_WATCHER_LOG);
                        cleanIntent.putExtra("status", 0);
                        cleanIntent.putExtra("currentLog", lastLog);
                        sendBroadcast(cleanIntent);
                        isStartClean = false;
                        continue;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // A line that is literally "null" is skipped like an empty one.
                    if (line.equals("null")) {
                        continue;
                    }
                    // Only lines whose pid field (the third) is this process's are parsed. Unknown
                    // levels get the same green as I.
                    if (line.contains(mPid) && line.matches("\\S+\\s+\\S+\\s+" + mPid + "\\s.*")) {
                        makeLog(line, agmLog);
                        if (agmLog.getLogType().equals("D")) {
                            currentLog = "<font color='#0066cc'>" + agmLog.getLogContent() + "</font><br>"; //蓝色
                        } else if (agmLog.getLogType().equals("E")) {
                            currentLog = "<font color='#ff0000'>" + agmLog.getLogContent() + "</font><br>"; //红色
                        } else if (agmLog.getLogType().equals("V")) {
                            currentLog = "<font color='#696969'>" + agmLog.getLogContent() + "</font><br>"; //灰色
                        } else if (agmLog.getLogType().equals("I")) {
                            currentLog = "<font color='#009900'>" + agmLog.getLogContent() + "</font><br>"; //绿色
                        } else if (agmLog.getLogType().equals("W")) {
                            currentLog = "<font color='#ff9900'>" + agmLog.getLogContent() + "</font><br>"; //黄色
                        } else {
                            currentLog = "<font color='#009900'>" + agmLog.getLogContent() + "</font><br>"; //绿色
                        }
                        // Each broadcast's currentLog extra carries every kept line so far, not
                        // only the new one.
                        lastLog += currentLog;

                        Intent logIntent = new Intent(AGMBase.ACTION_RECEIVER_WATCHER_LOG);
                        logIntent.putExtra("status", 0);
                        logIntent.putExtra("currentLog", lastLog);
                        sendBroadcast(logIntent);
                    }
                }
            } catch (Exception e) {
                // Any failure, including logcat failing to start, ends this reader; the finally
                // block below still runs.
                e.printStackTrace();
            } finally {
                // A later start command starts a new reader.
                isGetLogThreadRunning = false;
                if (mProcess != null) {
                    mProcess.destroy();
                    mProcess = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mReader = null;
                }
            }
        }
    }

    /**
     * Splits a threadtime line into date, time, pid, tid, level and tag plus the message, and
     * stores the message with a bracketed level prefix. Example: "date time  1234  1250 D MyTag
     * : hello world" splits into tokens with empties between runs of spaces. The loop stops at
     * MyTag with i = 7, the rest joins to "  : hello world", and the trimming below leaves
     * "[D]hello world".
     */
    private void makeLog(String line, AGMLog logData) {
        StringBuffer sb = new StringBuffer();
        String[] fields = new String[6];
        // Splitting on a single whitespace character gives an empty token for each extra space in
        // a run; the loop skips those.
        String[] tokens = line.split("\\s");
        if (tokens != null && tokens.length > 0) {
            int i = 0;
            int j = 0;
            // With fewer than six fields, the missing entries in fields stay null.
            for (; i < tokens.length; i++) {
                if (!TextUtils.isEmpty(tokens[i])) {
                    fields[j] = tokens[i];
                    if (j == 5) {
                        break;
                    }
                    j++;
                }
            }
            // without a sixth field the content starts after the count of fields found
            int index = i < tokens.length ? i : j;
            logData.setLogDate(fields[0]);
            logData.setLogTime(fields[1]);
            logData.setLogPid(fields[2]);
            logData.setLogTid(fields[3]);
            logData.setLogType(fields[4]);
            logData.setLogTag(fields[5]);
            for (int k = index + 1; k < tokens.length; k++) {
                sb.append(tokens[k] + " ");
            }
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            while (sb.length() > 1 && sb.charAt(0) == ' ') { // threadtime pads short tags before ':'
                sb.deleteCharAt(0);
            }
            // Drops the colon that threadtime puts between tag and message, then the space after
            // it.
            if (sb.length() > 1 && sb.charAt(0) == ':') {
                sb.deleteCharAt(0);
            }
            if (sb.length() > 1 && sb.charAt(0) == ' ') {
                sb.deleteCharAt(0);
            }
            String log = "[" + logData.getLogType() + "]" + sb.toString();
            logData.setLogContent(log);
        }
    }

}
