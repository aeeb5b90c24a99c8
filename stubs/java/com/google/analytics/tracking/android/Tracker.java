// Stand-in for the Google Analytics v3 tracking service: hits are built and dropped, nothing is sent.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mParams = new HashMap<String, String>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mParams.put(key, value);
    }

    public void send(Map<String, String> params) {
        // The hit is the tracker's values overridden by the given ones; it goes nowhere.
        Map<String, String> hit = new HashMap<String, String>(mParams);
        if (params != null) {
            hit.putAll(params);
        }
    }
}
