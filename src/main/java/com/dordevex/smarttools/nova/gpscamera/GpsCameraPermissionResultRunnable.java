package com.dordevex.smarttools.nova.gpscamera;

/**
 * Runnable that calls one no-argument method of the main camera activity, so the call can be
 * posted and run after a delay or later.
 */
public final class GpsCameraPermissionResultRunnable implements Runnable {
    public final GpsCameraMainActivity activity;

    public GpsCameraPermissionResultRunnable(GpsCameraMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity._lambda$onRequestPermissionsResult$8$GpsCameraMainActivity();
    }
}
