/*
 * Formats latitude and longitude values as text in several notations, and converts to and from
 * MGRS and UTM through WorldWind's coordinate classes. The degree-minute-second variants take the
 * absolute value, split it into parts, round the last part and carry any overflow upward. They
 * then add a hemisphere letter chosen by the sign.
 */
package com.dordevex.smarttools.nova.gpscamera.utils;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.util.Locale;

public class CoordinateConverter {

	public static String decDegs(double latOrLon)
	{
		return String.format(Locale.US, "%.6f°", latOrLon);
	}
	
	/**
	 * Six decimals, with N/S or E/W in place of the sign; for example, latitude -33.5 gives
	 * 33.500000S.
	 */
	public static String decDegsMicro(double latOrLon, boolean isLat)
	{
		if(isLat)
		{
			if(latOrLon < 0d)
				return String.format("%.6fS", Math.abs(latOrLon));
			else
				return String.format("%.6fN", Math.abs(latOrLon));
		}
		else
		{
			if(latOrLon < 0d)
				return String.format("%.6fW", Math.abs(latOrLon));
			else
				return String.format("%.6fE", Math.abs(latOrLon));
		}
	}
	
	public static String decMinSecs(double latOrLon, boolean isLat)
	{
		// Zero returns this fixed string, with no hemisphere letter.
		if (latOrLon == 0f)
			return "00°00'00''";
		
		double value = (latOrLon < 0d) ? -1d * latOrLon : latOrLon;

		int deg = (int) value;
		int min = (int) (60.0 * Math.abs(value - deg));
		// For example, 12.5 gives deg 12, min 30 and sec 0.
		double sec = 60.0
				* Math.abs(60.0 * Math.abs(value - deg) - min);
		sec = Math.round(sec * 1000) / 1000.0;
		// Rounding to 3 decimals can reach 60 seconds, as with 59.9996. The value then carries
		// into minutes and, at 60 minutes, into degrees.
		if (sec >= 60) { sec -= 60; if (++min == 60) { min = 0; deg++; } }

		if(isLat)
		{
			// Compact form with no separators; latitude 12.5 gives 123000.000N.
			if (latOrLon < 0f)
				return String.format("%d%02d%06.3fS", deg, min,
						sec);
			else
				return String.format("%d%02d%06.3fN", deg, min,
						sec);
		}
		else
		{
			// Longitude degrees are padded to three digits; -77.0365 gives 0770211.400W.
			if (latOrLon < 0f)
				return String.format("%03d%02d%06.3fW", deg, min,
						sec);
			else
				return String.format("%03d%02d%06.3fE", deg, min,
						sec);
		}
	}
	
	public static String decMins(double latOrLon, boolean isLat)
	{
		if (latOrLon == 0f)
			return "00°00'00''";

		double value = (latOrLon < 0f) ? -1f * latOrLon
				: latOrLon;
				
		int deg = (int) value;
		double min = 60.0 * Math.abs(value - deg);
		// Minutes are rounded to four decimals; a result of 60 resets to 0 and adds a degree.
		min = Math.round(min * 10000) / 10000.0;
		if (min >= 60) { min -= 60; deg++; }
		
		if(isLat)
		{
			// 12.5 gives 1230.0000N, with the minutes padded to a width of 7.
			if (latOrLon < 0f)
				return String.format("%d%07.4fS", deg, min);
			else
				return String.format("%d%07.4fN",
						deg, min);
		}
		else
		{
			if (latOrLon < 0f)
				return String.format("%03d%07.4fW", deg, min);
			else
				return String.format("%03d%07.4fE",
						deg, min);
		}
	}
	
	public static String degMinSecs(double latOrLon, boolean isLat)
	{
		if (latOrLon == 0f)
			return "00°00'00''";
		
		double value = (latOrLon < 0f) ? -1f * latOrLon
				: latOrLon;

		int deg = (int) value;
		int min = (int) (60.0 * Math.abs(value - deg));
		double sec = 60.0
				* Math.abs(60.0 * Math.abs(value - deg) - min);
		sec = Math.round(sec * 1000) / 1000.0;
		if (sec >= 60) { sec -= 60; if (++min == 60) { min = 0; deg++; } }

		if(isLat)
		{
			// Readable form; latitude 12.5 gives 12°30'0.000''N.
			if (latOrLon < 0f)
				return String.format(
						"%d°%d'%.3f''S", deg, min, sec);
			else
				return String.format(
						"%d°%d'%.3f''N", deg, min, sec);
		}
		else
		{
			if (latOrLon < 0f)
				return String.format(
						"%d°%d'%.3f''W", deg, min, sec);
			else
				return String.format(
						"%d°%d'%.3f''E", deg, min, sec);
		}
	}
	
	public static double[] latLonFromMgrs(String mgrsString) 
	{
		// WorldWind parses the MGRS string, and the result is {latitude, longitude} in degrees.
		MGRSCoord coord = MGRSCoord.fromString(mgrsString);
		return new double[]{coord.getLatitude().degrees, coord.getLongitude().degrees};
	}
	
	public static String mgrsFromLatLon(double latDegs, double lonDegs)
	{
		MGRSCoord coord = MGRSCoord.fromLatLon(
				Angle.fromDegrees(latDegs), 
				Angle.fromDegrees(lonDegs));
		
		// The text is whatever WorldWind's toString produces.
		return coord.toString();
	}
	
	public static String utmFromLatLon(double latDegs, double lonDegs)
	{
		UTMCoord coord = UTMCoord.fromLatLon(
				Angle.fromDegrees(latDegs), 
				Angle.fromDegrees(lonDegs));
		
		return coord.toString();
	}
	
}
