/*
 * Maps the fixed integer event IDs 1 to 6 to readable event names, and looks a name up by its ID.
 */
package com.zenvetro.sdk.constant;

/**
 * 事件ID枚举类
 */
public enum EventEnum {
    L1(1,"Login/Register page shows up"),
    L2(2,"Login/Registration finished"),
    L3(3,"Select server"),
    L4(4,"create role"),
    L5(5,"Level achieved"),
    L6(6,"VIP level achieved");

    private int eventId;

    private String eventName;

    EventEnum(int eventId, String eventName) {
        this.eventId = eventId;
        this.eventName = eventName;
    }

    /**
     * Scans values() in declaration order and returns the name of the first ID that matches. An
     * unknown ID, such as 7, returns an empty string, not an exception.
     */
    public static String getEventName(int eventId) {
        for (EventEnum event : EventEnum.values()) {
            if (event.getEventId() == eventId) {
                return event.getEventName();
            }
        }
        return "";
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * Setters change the shared enum constant itself, so a change affects every later lookup in
     * the process.
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
