/*
 * Loads extconfig.prop through AGMPropBase and exposes three string settings: notifyflag,
 * notifytype and notifyinterval. Each setter saves the whole map back to the file at once.
 */
package com.norlavex.manager.bean;

public class AGMPropConfig extends AGMPropBase {

    /**
     * Each call builds a new instance and rereads the file, so separate instances do not see each
     * other's unsaved state.
     */
    public static AGMPropConfig Create() {
        AGMPropConfig propConfig = new AGMPropConfig();
        propConfig.loadPropByName("extconfig.prop");
        return propConfig;
    }

    //浮窗广播标签
    public String getNotifyFlag(){
        return getValue("notifyflag");
    }

    public void setNotifyFlag( String flagString  ) {
        setValue("notifyflag", flagString);
    }

    //浮窗类型
    public String getNotifyType(){
        return getValue("notifytype");
    }

    public void setNotifyType( String typeString  ) {
        setValue("notifytype", typeString);
    }

    //浮窗动画间隔时间
    public String getNotifyInterval(){
        return getValue("notifyinterval");
    }

    public void setNotifyInterval( String time  ) {
        setValue("notifyinterval", time);
    }

}
