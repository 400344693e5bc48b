// Stand-in for Google Analytics, which no registry here serves: a hit goes to the Android log
// under the tag "Tracker", with the tracking id, instead of to a server.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
    private final String trackingId;

    Tracker(String trackingId)
    {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params)
    {
        Log.i("Tracker", trackingId + " " + params);
    }
}
