package com.dordevex.smarttools.nova.speedometer.utils;

import android.content.Context;

/**
 * The compass of the map panel and the camera: the same heading as CompassMagnetic, true or
 * magnetic as SmAppManager.isTrueNorth says.
 */
public class Compass extends CompassMagnetic {

	/**
	 * Adds nothing of its own; all behaviour comes from CompassMagnetic.
	 */
	public Compass(Context ctx) {
		super(ctx);
	}
}
