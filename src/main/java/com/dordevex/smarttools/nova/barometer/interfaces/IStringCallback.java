/*
 * Callback that receives a single string through its one method.
 */
package com.dordevex.smarttools.nova.barometer.interfaces;

public abstract interface IStringCallback {
    public void execute(String text);
}
