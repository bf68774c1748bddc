package com.dordevex.smarttools.nova.speedometer.utils;

import android.media.ToneGenerator;

/**
 * The speed alert sound: a repeating alarm tone that plays from playAlert until stopAlert. Both are
 * called on every fix, so a tone that is playing is not restarted and a silent one is not stopped.
 */
public class AudioManager {
    private static AudioManager instance;
    private ToneGenerator toneGenerator;

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void playAlert() {
        if (toneGenerator != null) return;
        toneGenerator = new ToneGenerator(android.media.AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_SUP_CONGESTION);
    }

    public void stopAlert() {
        if (toneGenerator == null) return;
        toneGenerator.stopTone();
        toneGenerator.release();
        toneGenerator = null;
    }
}
