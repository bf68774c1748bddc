/*
 * Converts latitude/longitude in degrees to MGRS and UTM strings through the WorldWind coordinate
 * classes, and parses MGRS back. It also formats degrees as several text styles. Those formatters
 * take the absolute value, split it into degrees, minutes and seconds, and pick a hemisphere
 * letter from the sign and the lat flag.
 */
package com.dordevex.smarttools.nova.streetview.common;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.util.Locale;

public class CoordinateConverter {

    /**
     * Returns a two-element array {latitude, longitude} in degrees. Anything MGRSCoord.fromString
     * throws on a bad string reaches the caller, since nothing is caught here.
     */
    public static double[] latLonFromMgrs(String mgrs) {
        MGRSCoord mgrsCoord = MGRSCoord.fromString(mgrs);
        return new double[] {mgrsCoord.getLatitude().degrees, mgrsCoord.getLongitude().degrees};
    }

    public static String mgrsFromLatLon(double lat, double lng) {
        return MGRSCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lng)).toString();
    }

    public static String utmFromLatLon(double lat, double lng) {
        return UTMCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lng)).toString();
    }

    public static String decDegs(double degs) {
        return String.format(Locale.US, "%.6f%s", degs, "°");
    }

    /**
     * Example: -33.5 with lat true gives deg 33, mins 30, secs 0.0 and "33°30'0.000''S". An input
     * of exactly zero returns a fixed string with no hemisphere letter for either axis.
     */
    public static String degMinSecs(double degs, boolean lat) {
        if(degs == 0) return "00°00'00''";
        double temp = degs;

        if(degs < 0)
        {
            degs = degs * -1.0;
        }

        int deg = (int)degs;
        int mins = (int)((degs - deg) * 60.0);
        double secs = (((degs - deg) * 60.0) - mins) * 60.0;
        // Seconds are rounded to three decimals; 59.9996 becomes 60.0 and is carried into minutes,
        // and at 60 minutes into degrees, so secs stays below 60.
        secs = Math.round(secs * 1000) / 1000.0;
        if (secs >= 60) { secs -= 60; if (++mins == 60) { mins = 0; deg++; } }
        String str;
        if(lat)
        {
            str = temp < 0 ? "%d°%d'%.3f''S" : "%d°%d'%.3f''N";
        }
        else
        {
            str = temp < 0 ? "%d°%d'%.3f''W" : "%d°%d'%.3f''E";
        }

        // Without a Locale argument, String.format uses the default locale, so the decimal
        // separator can differ from decDegs, which fixes Locale.US.
        return String.format(str, deg, mins, secs);

    }

    public static String decMinSecs(double degs, boolean lat) {
        if(degs == 0) return "00°00'00''";
        double temp = degs;

        if(degs < 0)
        {
            degs = degs * -1.0;
        }

        int deg = (int)degs;
        int mins = (int)((degs - deg) * 60.0);
        double secs = (((degs - deg) * 60.0) - mins) * 60.0;
        secs = Math.round(secs * 1000) / 1000.0;
        if (secs >= 60) { secs -= 60; if (++mins == 60) { mins = 0; deg++; } }
        String str;
        if(lat)
        {
            // The fields are packed with no separators. For 12.25 north: deg 12, mins 15, secs 0.0
            // gives "121500.000N".
            str = temp < 0 ? "%d%02d%06.3fS" : "%d%02d%06.3fN";
        }
        else
        {
            // Longitude degrees are zero-padded to three digits; minutes to two.
            str = temp < 0 ? "%03d%02d%06.3fW" : "%03d%02d%06.3fE";
        }

        return String.format(str, deg, mins, secs);

    }


    public static String decMins(double degs, boolean lat) {
        if(degs == 0) return "00°00'00''";
        double temp = degs;

        if(degs < 0)
        {
            degs = degs * -1.0;
        }

        int deg = (int)degs;
        double mins = (degs - deg) * 60.0;
        mins = Math.round(mins * 10000) / 10000.0;
        // Minutes are rounded to four decimals and carried into degrees when they reach 60. For
        // 12.25 latitude the result is "1215.0000N".
        if (mins >= 60) { mins -= 60; deg++; }
        String str;
        if(lat)
        {
            str = temp < 0 ? "%d%07.4fS" : "%d%07.4fN";
        }
        else
        {
            str = temp < 0 ? "%03d%07.4fW" : "%03d%07.4fE";
        }

        return String.format(str, deg, mins);
    }

    /**
     * Unlike the other formatters, zero is not special-cased: it yields "0.000000N" or "0.000000E"
     * because the sign test is strictly negative.
     */
    public static String decDegsMicro(double degs, boolean lat) {
        String decDegsMicro;
        if (lat) {
            String str = degs < 0 ? "%.6fS" : "%.6fN";
            decDegsMicro = String.format(str, Math.abs(degs));
        } else {
            String str = degs < 0 ? "%.6fW" : "%.6fE";
            decDegsMicro = String.format(str, Math.abs(degs));
        }

        return decDegsMicro;

    }

}
