package com.lansavan.cuteness;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application (AndroidManifest.xml names it). The galleries get their analytics Tracker
 * here: one Tracker per TrackerName, made on first use for the property in R.string.ga_trackingId.
 */
public class Analytic extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(getString(R.string.ga_trackingId)));
        }
        return mTrackers.get(trackerId);
    }
}
