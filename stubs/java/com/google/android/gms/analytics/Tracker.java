// Stand-in for Google Analytics' Tracker, written for this project, with only the members AppBase
// calls. It keeps the values and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
    private final String trackingId;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private String clientId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }
}
