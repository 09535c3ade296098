// Stand-in for the Kochava tracker's attribution listener.
package com.kochava.base;

public interface AttributionUpdateListener {

    /** Called on the main thread with the attribution JSON. */
    void onAttributionUpdated(String attributionJson);
}
