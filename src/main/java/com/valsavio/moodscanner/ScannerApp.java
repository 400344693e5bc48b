/*
 * Holds the app's single analytics tracker and sends events through it. Every event goes through
 * getTracker, so the tracker is built only when first needed.
 */
package com.valsavio.moodscanner;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ScannerApp extends Application
{
    private Tracker tracker;

    /**
     * The one tracker of the app, made on first use.
     */
    public synchronized Tracker getTracker()
    {
        // The method is synchronized, so two threads arriving together cannot each build a
        // tracker.
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        return tracker;
    }

    public void sendAnalyticsEvent(String category, String action, String label)
    {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
