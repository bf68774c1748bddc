package com.dordevex.smarttools.nova.gps_test.satellites;

import android.view.View;

/**
 * Runnable that hands its view to SatellitesFrg.enableView when run.
 */
public final class ViewRunnable
implements Runnable {
    public final View view;

    public ViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        SatellitesFrg.enableView(this.view);
    }
}
