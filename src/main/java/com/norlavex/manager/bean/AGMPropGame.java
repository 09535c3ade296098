/*
 * Read-only view of game.prop loaded through AGMPropBase; each getter returns the raw string
 * stored under one key, or "" if the key is missing.
 */
package com.norlavex.manager.bean;

import com.norlavex.support.utils.FormatUtil;

public class AGMPropGame extends AGMPropBase {

    public static AGMPropGame Create() {
        AGMPropGame propGame = new AGMPropGame();
        propGame.loadPropByName("game.prop");
        return  propGame;
    }

    public String getPkgVersion() {
        return getValue("pkgVersion");
    }

   public String getPassportUrlStr() {
       return getValue("passporturl");
   }

    public String getNotifyUrlStr() {
        return getValue("notifyurl");
    }

    public String getGameSignStr() {
        return getValue("game");
    }

    public String getChannelStr() {
        return getValue("chanId");
    }

    public String getLanguageIndexStr() {
        return getValue("language");
    }

    /**
     * The language key holds a numeric position in the AGMPropBase table: "2" gives en_US, and "0"
     * or "12" give "". A non-numeric value makes parseInt throw NumberFormatException, which is
     * not caught here, unlike in AGMPropUser.
     */
    public String getLanguageStr() {
        String languageStr = getLanguageIndexStr();
        if(FormatUtil.isStringBlank(languageStr)) {
            return "";
        }
        int index = Integer.parseInt(languageStr);
        return AGMPropBase.getLanguageStrByIndex(index);
    }

    public String getCurrVersionStr() {
        return getValue("curVersion");
    }

    public String getLogSignStr() {
        return getValue("LogPrint");
    }

    public String getCodeVerStr() {
        return getValue("codeVer");
    }

    public String getCodeUSVerStr() {
        return getValue("codeUSVer");
    }


    public String getLogRecordStr() {
        return getValue("LogRecord");
    }


}
