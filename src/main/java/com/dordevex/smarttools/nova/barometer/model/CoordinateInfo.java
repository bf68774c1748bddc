package com.dordevex.smarttools.nova.barometer.model;

/**
 * One row of the coordinate list: the format's name, the position in that format, and whether
 * the row is the selected one.
 */
public class CoordinateInfo {
    public String type;
    public String value;
    /**
     * All fields start as null or false until the row is filled.
     */
    public boolean isSelected;
}
