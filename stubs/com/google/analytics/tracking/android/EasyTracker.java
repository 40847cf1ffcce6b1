// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker): hits are logged, not sent.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker implements Tracker {

    private static EasyTracker instance;

    private final Map<String, String> fields = new HashMap<String, String>();

    /**
     * The context is ignored, unlike the real EasyTracker, which reads its analytics.xml settings
     * through it.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    @Override
    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    @Override
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        Log.d("EasyTracker", "hit " + hit);
    }
}
