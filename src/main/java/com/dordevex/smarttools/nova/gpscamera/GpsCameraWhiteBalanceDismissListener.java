package com.dordevex.smarttools.nova.gpscamera;

import android.hardware.Camera;

import com.dordevex.smarttools.nova.gpscamera.whiteballance.EffectItem;
import com.dordevex.smarttools.nova.gpscamera.whiteballance.EffectsDialog;

/**
 * When the effects dialog is dismissed, passes the chosen effect item to the main camera activity
 * together with camera parameters captured when this listener was built.
 */
public final class GpsCameraWhiteBalanceDismissListener implements EffectsDialog.OnDismissListener {
    public final GpsCameraMainActivity activity;
    /**
     * The activity receives this same Parameters object, as stored at construction, not a fresh
     * read from the camera.
     */
    public final Camera.Parameters parameters;

    public GpsCameraWhiteBalanceDismissListener(GpsCameraMainActivity activity, Camera.Parameters parameters) {
        this.activity = activity;
        this.parameters = parameters;
    }

    @Override
    public final void onDismiss(EffectItem v) {
        activity._lambda$showWBDialog$3$GpsCameraMainActivity(parameters, v);
    }
}
