/*
 * Holds a waypoint's name, coordinate text, time and radio-button state.
 */
package com.dordevex.smarttools.nova.waypointes.model;

public class WayPointInfo {
    public String name;
    public String latLng;
    public long time;
    public boolean radioBtnStat=false;
}
