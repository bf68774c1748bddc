package com.dordevex.smarttools.nova.gpscamera;

/**
 * Runnable that calls one no-argument method of the main camera activity, so that call can be
 * posted and run later.
 */
public final class GpsCameraBackPressedRunnable implements Runnable {
    public final GpsCameraMainActivity activity;

    public GpsCameraBackPressedRunnable(GpsCameraMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity._lambda$onBackPressed$9$GpsCameraMainActivity();
    }
}
