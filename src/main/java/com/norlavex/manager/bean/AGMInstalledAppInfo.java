/*
 * Plain holder for one package's label, package name and version. All four fields are strings that
 * stay null until their setter is called, and the version code is stored as text, not as a number.
 */
package com.norlavex.manager.bean;

/**
 * One installed package as listed for the engine.
 */
public class AGMInstalledAppInfo {

    private String labelName;
    private String packageName;
    private String versionCode;
    private String versionName;

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
