package com.dordevex.smarttools.nova.gps_test;

/**
 * Wraps GpsStatusMainActivity.resetDoubleBackToExitPressedOnce so it can be posted as a Runnable.
 */
public final class BackPressedRunnable implements Runnable {
    public final GpsStatusMainActivity activity;

    public BackPressedRunnable(GpsStatusMainActivity gpsStatusMainActivity) {
        this.activity = gpsStatusMainActivity;
    }

    @Override
    public final void run() {
        activity.resetDoubleBackToExitPressedOnce();
    }
}
