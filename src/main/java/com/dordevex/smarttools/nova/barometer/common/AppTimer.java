/*
 * Extends Android's CountDownTimer with empty onTick and onFinish callbacks and a public paused
 * flag that starts as true.
 */
package com.dordevex.smarttools.nova.barometer.common;

import android.os.CountDownTimer;

public class AppTimer extends CountDownTimer {
    public  boolean    paused                    =true;
    public AppTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }
}
