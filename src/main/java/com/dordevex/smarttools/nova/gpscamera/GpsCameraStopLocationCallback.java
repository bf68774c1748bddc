package com.dordevex.smarttools.nova.gpscamera;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Play services result callback that forwards the outcome of a request to one method of the main
 * camera activity.
 */
public final class GpsCameraStopLocationCallback implements ResultCallback {
    public final GpsCameraMainActivity activity;

    public GpsCameraStopLocationCallback(GpsCameraMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Result v) {
        // The cast assumes the result is a Status; any other Result type throws ClassCastException
        // here.
        activity._lambda$stopLocationUpdates$1$GpsCameraMainActivity((Status) v);
    }
}
