// Stand-in for Google Play services' Tracker: logs each hit with the screen name it was set to.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i("Tracker", "advertising id collection " + enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Only logs; the real one sends the hit.
        Log.i("Tracker", hit.get("&t") + " " + screenName);
    }
}
