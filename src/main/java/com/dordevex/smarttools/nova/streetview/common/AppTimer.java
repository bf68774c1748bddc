/*
 * A CountDownTimer whose tick and finish callbacks do nothing. Callers track its state through the
 * public paused flag, which starts as true.
 */
package com.dordevex.smarttools.nova.streetview.common;

import android.os.CountDownTimer;

public class AppTimer extends CountDownTimer {
    public boolean paused = true;

    public AppTimer(long duration, long interval) {
        super(duration, interval);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

}
