package com.dordevex.smarttools.nova.compass.utils;

/**
 * Defers CompassMagnetic.handleSetZeroForAccelerometer so it can be posted to a handler or thread.
 */
public final class SetZeroForAccelerometerRunnable implements Runnable {
    public final CompassMagnetic magnetic;

    /**
     * Instantiates a new Set zero for accelerometer runnable.
     *
     * @param compassMagneticLocal the compass magnetic instance to run on
     */
    public SetZeroForAccelerometerRunnable(CompassMagnetic compassMagneticLocal) {
        magnetic = compassMagneticLocal;
    }

    @Override
    public final void run() {
        magnetic.handleSetZeroForAccelerometer();
    }
}
