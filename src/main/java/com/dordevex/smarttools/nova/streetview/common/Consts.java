/*
 * Holds TIMER_REQUEST_DELAY, a shared long constant with the value 150.
 */
package com.dordevex.smarttools.nova.streetview.common;

public class Consts {
    public final static long TIMER_REQUEST_DELAY = 150L;
}
