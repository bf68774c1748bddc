package com.dordevex.smarttools.nova.gpscamera;

import android.hardware.Camera;

/**
 * Camera autofocus callback that forwards the success flag and the camera to a method of the main
 * camera activity once focusing completes.
 */
public final class GpsCameraAutoFocusListener implements Camera.AutoFocusCallback {
    public final GpsCameraMainActivity activity;

    public GpsCameraAutoFocusListener(GpsCameraMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        activity._lambda$autoFocus$7$GpsCameraMainActivity(success, camera);
    }
}
