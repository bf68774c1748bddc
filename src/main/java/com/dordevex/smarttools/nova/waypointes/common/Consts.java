/*
 * Holds one shared delay constant, TIMER_REQUEST_DELAY, set to 150.
 */
package com.dordevex.smarttools.nova.waypointes.common;

public class Consts {

    public static final long TIMER_REQUEST_DELAY = 150;
}
