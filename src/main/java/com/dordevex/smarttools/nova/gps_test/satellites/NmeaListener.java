package com.dordevex.smarttools.nova.gps_test.satellites;

import android.location.OnNmeaMessageListener;

/**
 * Forwards each NMEA sentence unchanged to the fragment that created it; the timestamp is ignored.
 */
public final class NmeaListener
implements OnNmeaMessageListener {
    public final SatellitesFrg fragment;

    public NmeaListener(SatellitesFrg satellitesFrg) {
        this.fragment = satellitesFrg;
    }

    @Override
    public final void onNmeaMessage(String message, long timestamp) {
        this.fragment.nmeaReader(message);
    }
}
