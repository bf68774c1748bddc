/*
 * Callback contract that hands one String result back to its caller.
 */
package com.dordevex.smarttools.nova.streetview.interfaces;

public interface IStringCallback {
    void execute(String result);
}
