package com.dordevex.smarttools.nova.gps_test.model;

/**
 * One satellite of a status update: constellation type (GnssStatus.CONSTELLATION_*), C/N0 or SNR,
 * whether it is used in the fix, its number (SVID or PRN), and its azimuth and elevation in degrees.
 */
public class SatelliteInfo {
    public int type;
    /**
     * Higher means a stronger signal, whichever of C/N0 or SNR fills it.
     */
    public float snr;
    public boolean isFixed;
    public int number;
    public float azimuth;
    public float elevationDegrees;
}
