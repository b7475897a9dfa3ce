// Stand-in for Google Analytics' Tracker (see GoogleAnalytics.java and the README): it records each hit
// it is sent, with its tracking id, and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", trackingId);
        hits.add(hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
