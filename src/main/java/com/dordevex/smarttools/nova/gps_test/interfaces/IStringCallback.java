/*
 * Callback type that receives one string through execute.
 */
package com.dordevex.smarttools.nova.gps_test.interfaces;

public interface IStringCallback {
    void execute(String str);
}
