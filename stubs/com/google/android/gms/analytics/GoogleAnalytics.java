// Stand-in for Google Analytics' GoogleAnalytics: Maven Central serves no build of it that runs here
// (see README). Only the members the app calls; trackers keep their hits in memory and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public static final class Logger {
        private int logLevel;

        public void setLogLevel(int logLevel) {
            this.logLevel = logLevel;
        }
    }
}
