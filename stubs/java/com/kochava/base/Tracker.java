// Stand-in for the Kochava attribution tracker: nothing is sent and no attribution arrives
// unless a test sets one (setTestAttribution).
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public final class Tracker {
    private static final String TAG = "Tracker";

    private static Configuration configuration;
    private static volatile String attribution = "";

    private Tracker() {
    }

    public static void configure(Configuration configuration) {
        // Only stores the configuration and sends nothing; the real tracker starts and reports the
        // install at this call.
        Tracker.configuration = configuration;
        Log.i(TAG, "configure: app guid " + configuration.appGuid);
    }

    /** The attribution JSON, or "" while there is none. */
    public static String getAttribution() {
        return attribution;
    }

    /**
     * For tests only: the attribution the tracker received; the configured listener gets it on
     * the main thread.
     */
    public static void setTestAttribution(final String attributionJson) {
        attribution = attributionJson == null ? "" : attributionJson;
        final Configuration config = configuration;
        if (config == null || config.listener == null) {
            return;
        }
        final String json = attribution;
        new Handler(config.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.listener.onAttributionUpdated(json);
            }
        });
    }

    public static final class Configuration {
        private final Context context;
        private String appGuid;
        private AttributionUpdateListener listener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
