package com.dordevex.smarttools.nova.gpscamera;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that hands each touch event and its view to the main camera activity and returns
 * that method's result, which tells Android whether the event was consumed.
 */
public final class GpsCameraInitGpuTouchListener implements View.OnTouchListener {
    public final GpsCameraMainActivity activity;

    public GpsCameraInitGpuTouchListener(GpsCameraMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return activity._lambda$initGpuImageView$2$GpsCameraMainActivity(v, event);
    }
}
