package com.dordevex.smarttools.nova.barometer.model;

/**
 * The nearest airport's observation: pressure in inHg, distance from the position in metres.
 */
public class AirPortInfo {
    public String identifier;
    /**
     * This stays 0 until the airport's observation fills it in.
     */
    public double pressure;
    public float distance;
}
