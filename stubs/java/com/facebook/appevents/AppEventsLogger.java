// Stand-in for the Facebook app events (analytics) logger: nothing is sent; each event is kept
// in memory (LOGGED_EVENTS, read by tests) and written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    /** One logged event. */
    public static final class Event {
        public final String appId;
        public final String name;
        public final Bundle parameters;

        Event(String appId, String name, Bundle parameters) {
            this.appId = appId;
            this.name = name;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return name + " " + parameters + " (app " + appId + ")";
        }
    }

    /** Every event logged in this process, oldest first. */
    public static final List<Event> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static AppEventsLogger newLogger(Context context, String appId) {
        Log.d(TAG, "newLogger: app " + appId + " in " + context.getPackageName());
        return new AppEventsLogger(appId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        // A copy, so later changes to the caller's bundle don't change the record.
        Event event = new Event(appId, eventName, parameters == null ? new Bundle() : new Bundle(parameters));
        LOGGED_EVENTS.add(event);
        Log.i(TAG, "logEvent: " + event);
    }
}
