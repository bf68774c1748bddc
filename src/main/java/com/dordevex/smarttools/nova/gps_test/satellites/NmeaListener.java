package com.dordevex.smarttools.nova.gps_test.satellites;

import android.location.OnNmeaMessageListener;

/**
 * Forwards each NMEA sentence and its timestamp unchanged to the fragment that created it.
 */
public final class NmeaListener
implements OnNmeaMessageListener {
    public final SatellitesFrg fragment;

    public NmeaListener(SatellitesFrg satellitesFrg) {
        this.fragment = satellitesFrg;
    }

    @Override
    public final void onNmeaMessage(String message, long timestamp) {
        this.fragment._lambda$onCreateView$0$SatellitesFrg(message, timestamp);
    }
}
