package com.dordevex.smarttools.nova.gpscamera;

import android.hardware.Camera;

/**
 * Second autofocus callback for the main camera activity, routed to a different method than the
 * plain autofocus listener, passing on the success flag and camera.
 */
public final class GpsCameraCaptureAutoFocusListener implements Camera.AutoFocusCallback {
    public final GpsCameraMainActivity activity;

    public GpsCameraCaptureAutoFocusListener(GpsCameraMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        activity._lambda$capture$4$GpsCameraMainActivity(success, camera);
    }
}
