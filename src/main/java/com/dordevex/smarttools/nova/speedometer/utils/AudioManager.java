package com.dordevex.smarttools.nova.speedometer.utils;

import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * The speed alert sound: a repeating alarm tone that plays from playAlert until stopAlert. Both are
 * called on every fix, the high limit's check even calls stopAlert just before playAlert, so a stop
 * takes effect only when no playAlert follows it in the same turn of the main thread: a tone that
 * is playing goes on and is not restarted.
 */
public class AudioManager {
    private static AudioManager instance;
    /**
     * Main looper, so a posted stop runs on the main thread after the current message finishes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stop = this::stopTone;
    private ToneGenerator toneGenerator;

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void playAlert() {
        handler.removeCallbacks(stop);
        // A tone already playing keeps going; there is never more than one generator at a time.
        if (toneGenerator != null) return;
        toneGenerator = new ToneGenerator(android.media.AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_SUP_CONGESTION);
    }

    public void stopAlert() {
        if (toneGenerator == null) return;
        handler.removeCallbacks(stop);
        // Posting instead of stopping here lets a playAlert in the same turn cancel the stop, so a
        // playing tone is not cut off and restarted.
        handler.post(stop);
    }

    private void stopTone() {
        // Runs only through the posted stop, which stopAlert posts only while a generator exists.
        toneGenerator.stopTone();
        toneGenerator.release();
        toneGenerator = null;
    }
}
