/*
 * Groups a list of pins with a name, an address and a long date value.
 */
package com.dordevex.smarttools.nova.streetview.model;

import java.util.ArrayList;

public class PinsInfo {
	public ArrayList<PinInfo> dropPins = new ArrayList<PinInfo>();
	public String name;
	public String address;
	public long date;

}
