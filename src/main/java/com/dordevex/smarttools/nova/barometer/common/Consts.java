/*
 * Holds shared constants: three string markers for no-result, no-connection and unknown states,
 * plus a timer request delay value.
 */
package com.dordevex.smarttools.nova.barometer.common;

public class Consts {
    public static final String                   no_result                 = "no_result";
    public static final String                   no_connection             = "no_connection";
    public static final String                   unknown                   = "unknown";
    public static final long                     TIMER_REQUEST_DELAY       = 150;
}
