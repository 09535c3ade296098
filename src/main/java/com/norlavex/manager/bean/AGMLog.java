/*
 * Holds the seven fields of a parsed log line as strings. Nothing is parsed or checked here, and
 * each field stays null until its setter runs. Readers use only the level letter and the content.
 */
package com.norlavex.manager.bean;

/**
 * One parsed logcat line: date, time, pid, tid, level (V/D/I/W/E), tag and content.
 */
public class AGMLog {

    private String logDate;
    private String logTime;
    private String logPid;
    private String logTid;
    /**
     * The level letter as text, e.g. "E", not a numeric priority.
     */
    private String logType;
    private String logTag;
    private String logContent;

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public void setLogPid(String logPid) {
        this.logPid = logPid;
    }

    public void setLogTid(String logTid) {
        this.logTid = logTid;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }
}
