package com.dordevex.smarttools.nova.gpscamera;

/**
 * Runnable that invokes one no-argument method of the main camera activity, letting that call be
 * posted and run later.
 */
public final class GpsCameraOnCreateRunnable implements Runnable {
    public final GpsCameraMainActivity activity;

    public GpsCameraOnCreateRunnable(GpsCameraMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity._lambda$onCreate$0$GpsCameraMainActivity();
    }
}
