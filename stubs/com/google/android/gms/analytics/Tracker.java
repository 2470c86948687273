// Stand-in for Google Analytics' Tracker: nothing is reported from this host, so the switches
// have nothing to turn on or off.
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
