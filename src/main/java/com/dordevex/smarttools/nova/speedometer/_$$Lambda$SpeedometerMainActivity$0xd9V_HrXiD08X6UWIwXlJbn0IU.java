package com.dordevex.smarttools.nova.speedometer;

/**
 * Runnable that clears the activity's double-back-to-exit flag and holds a reference to that activity.
 */
public final class _$$Lambda$SpeedometerMainActivity$0xd9V_HrXiD08X6UWIwXlJbn0IU implements Runnable {
    public final com.dordevex.smarttools.nova.speedometer.SpeedometerMainActivity activity;

    public _$$Lambda$SpeedometerMainActivity$0xd9V_HrXiD08X6UWIwXlJbn0IU(com.dordevex.smarttools.nova.speedometer.SpeedometerMainActivity speedometerMainActivity) {
        this.activity = speedometerMainActivity;
    }

    @Override
    public final void run() {
        this.activity.doubleBackToExitPressedOnce = false;
    }
}
