/*
 * Holds one map pin: its latitude, longitude and address text.
 */
package com.dordevex.smarttools.nova.streetview.model;

public class PinInfo {
	public double lat;
	public double lng;
	public String address;

}
