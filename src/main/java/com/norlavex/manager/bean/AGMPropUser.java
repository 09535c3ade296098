/*
 * Wraps user.prop through AGMPropBase. Getters read single keys such as language, macaddr, roleId
 * and serverID, and the MAC and init-mask setters write changes back to the file. Both log flags
 * count as enabled only when their stored value is exactly "1".
 */
package com.norlavex.manager.bean;

import com.norlavex.support.utils.FormatUtil;

public class AGMPropUser extends AGMPropBase {


    public static AGMPropUser Create() {
        AGMPropUser propUser = new AGMPropUser();
        propUser.loadPropByName("user.prop");
        return  propUser;
    }


    public String getLanguageIndexStr() {
        return getValue("language");
    }


    /**
     * A numeric value is treated as a table position: "5" gives ja_JP, and an out-of-range number
     * gives "". A value that fails to parse, such as "ko_KR", is returned as it stands.
     */
    public String getLanguageStr() {
        String languageStr = getLanguageIndexStr();
        if(FormatUtil.isStringBlank(languageStr)) {
            return "";
        }
        try {
            int index = Integer.parseInt(languageStr);
            return AGMPropBase.getLanguageStrByIndex(index);
        }catch (Exception e) {
            return languageStr;
        }
    }

    //macaddress
    public String getMacAddress() {
        return getValue("macaddr");
    }

    public void setMacAddress( String value) {
        setValue("macaddr", value);
    }

    //init mask
    public String getInitMask() {
        return getValue("initmask");
    }

    public void setInitMask( String value) {
        setValue("initmask", value);
    }


    //LogPrint
    public String getLogSignStr() {
        return getValue("LogPrint");
    }

    /**
     * Any value other than "1", such as "true" or "01", counts as off.
     */
    public boolean isLogPrintOpen() {
        String logSign = getLogSignStr();
        if (FormatUtil.isStringBlank(logSign))
            return false;
        if(logSign.equals("1")) {
            return true;
        }
        return false;
    }


    //LogRecord
    public String getLogRecordStr() {
        return getValue("LogRecord");
    }


    /**
     * Uses the same exact-"1" rule as isLogPrintOpen, applied to the LogRecord key.
     */
    public boolean isLogRecordOpen() {
        String logRecordSign = getLogRecordStr();
        if (FormatUtil.isStringBlank(logRecordSign))
            return false;
        if(logRecordSign.equals("1")) {
            return true;
        }
        return false;
    }

    //eglsAccount4egls
    public String getEglsAccountStr() {
        return getValue("account4egls");
    }


    //角色id
    public String getRoleIdStr() {
        return getValue("roleId");
    }


    public String getSubGameStr() {
        return getValue("serverID");
    }
}
