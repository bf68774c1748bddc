/*
 * Converts distances and speeds with multiplication factors, formats decimal coordinates as
 * degree-minute or degree-minute-second text, and maps a heading to a compass-point abbreviation.
 * The factors are public, static and not final, so a caller can change them, and the helpers read
 * whatever value is current. mphToKmh uses a literal factor instead of a field.
 */
package com.dordevex.smarttools.nova.compass.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class UnitConverter {
	static public double METER_TO_FEET = 3.2808399;
	static public double METER_TO_MILE = 0.0006214;
    static public double METER_TO_KM = 0.001;

	static public double FEET_TO_METER = 0.3048;
	static public double KMH_TO_MPH = 0.62;
	static public double METERPERSECOND_TO_KMH  = 3.6;
	static public double METERPERSECOND_TO_MPH  = 2.23;
	static public double MILLIBARS_PER_IN = 33.86387;

	public static double meterToFeet(double m){
		return (m * METER_TO_FEET);
	}

	public static double meterToMiles(double m){
		return (m* METER_TO_MILE);
	}

    public static double meterToKm(double m){
        return (m * METER_TO_KM);
    }

	public static double feetToMeter(double f) {
		return f * FEET_TO_METER;
	}

	public static double mphToKmh(double mph){
		return mph * 1.609344;
	}
	
	public static double mpsToMph(double mps) {
		return mps * METERPERSECOND_TO_MPH;
	}
	
	public static double mpsToKmh(double mps) {
		return mps * METERPERSECOND_TO_KMH;
	}
	
	/**
	 * Degrees are truncated toward zero and keep their sign; minutes are absolute and printed with
	 * up to three fraction digits in the default locale. Example: 12.3456 gives minutes 20.736 and
	 * the text "12°20.736'". Exactly 0 returns a fixed string with no closing apostrophe.
	 */
	public static String convertCoordinateToDMM(double value){
		if (value == 0) {
			return "00°00.00";
		}
		
		int degrees = (int) value;
		double minuteValue = Math.abs(value - degrees) * 60.0;
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
		// UP rounds away from zero at the last digit kept, so 20.7361 shows as 20.737.
		nf.setRoundingMode(RoundingMode.UP);
		nf.setGroupingUsed(false);
		String line = nf.format(minuteValue);
		
		// The int cast drops the sign when degrees is 0, so the minus sign is added here. Example:
		// -0.5 gives "-0°30'".
		return String.format("%s%d°%s'", (value < 0 && degrees == 0) ? "-" : "", degrees, line);
	}
	
	/**
	 * The sign becomes an E or W suffix, and minutes and seconds are truncated, not rounded.
	 * Example: -73.5 gives "73°30'0'' W".
	 */
	public static String convertLongitudeToDMS(double value){
		if (value == 0) {
			return "00°00'00''";
		}
		
		boolean isNegative = value < 0;
		if (value < 0) {
			value = -1*value;
		}

		int degrees = (int) value;
		int minutes = (int) (Math.abs(value - degrees) * 60.0);
		// Seconds come from the part of the minutes left after truncation. Example: a fraction of
		// 0.5125 gives 30.75 minutes, so minutes is 30 and seconds is 45.
		int secconds = (int) (Math.abs(60.0*Math.abs(value - degrees) - minutes) * 60.0);
		String format = "%d°%d'%d'' E";
		if (isNegative)
			format = "%d°%d'%d'' W";
		
		return String.format(format, degrees, minutes, secconds);
	}
	
	/**
	 * Works like convertLongitudeToDMS, with an N or S suffix.
	 */
	public static String convertLatitudeToDMS(double value){
		if (value == 0) {
			return "00°00'00''";
		}

		boolean isNegative = value < 0;
		if (value < 0) {
			value = -1*value;
		}
		
		int degrees = (int) value;
		int minutes = (int) (Math.abs(value - degrees) * 60.0);
		int secconds = (int) (Math.abs(60.0*Math.abs(value - degrees) - minutes) * 60.0);
		
		String format = "%d°%d'%d'' N";
		if (isNegative)
			format = "%d°%d'%d'' S";
		
		return String.format(format, degrees, minutes, secconds);
	}

	/**
	 * The eight sectors are checked inclusive at the top. For example, 22 gives N, 23 gives NE, 68
	 * gives NE and 69 gives E. Any value of 339 or more, 22 or less, or below zero falls to " N".
	 * Each result starts with a space.
	 */
	public static String headingSymbol(int head){
		String ret ="";
		if (head < 339 && head > 22){
			if (head > 22 && head <= 68){
				ret = " NE";

			} else if (head > 68 && head <= 113){
				ret = " E";

			} else if (head > 113 && head <= 158){
				ret = " SE";

			} else if (head > 158 && head <= 203){
				ret = " S";

			} else if (head > 203 && head <= 248){
				ret = " SW";

			} else	if (head > 248 && head <= 293){
				ret = " W";

			} else if (head > 293 && head <= 338){
				ret = " NW";
			}
		} else {
				ret = " N";
			}
		return ret;
	}


}
