package com.dordevex.smarttools.nova.waypointes.common;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.util.Locale;

/**
 * Helpful class for converting coordinates between various formats.
 */
public class CoordinateConverter {

    /**
     * Converts decimal degrees to N, S, E, W format.
     * Eg:
     * 17.123456N   85.123234W
     *
     * @param decDegs Decimal degree value
     * @param isLat   true for a latitude, false for a longitude
     * @return String in N,S,E,W format
     */
    public static String decDegsMicro(double decDegs, boolean isLat) {
        // Sign selects the hemisphere letter and the magnitude is printed, e.g. -85.123234 becomes
        // 85.123234W. Uses the default locale, so the decimal separator may differ.
        String format = isLat ?
                ((decDegs < 0) ? "%.6fS" : "%.6fN") :
                ((decDegs < 0) ? "%.6fW" : "%.6fE");
        return String.format(format, Math.abs(decDegs));
    }

    /**
     * Formats decimal degrees with six decimals followed by a degree sign.
     *
     * @param decDegs Decimal degree value
     * @return String in decimal degree format
     */
    public static String decDegs(double decDegs) {
        return String.format(Locale.US, "%.6f°", decDegs);
    }

    /**
     * val is true for latitude. Zero returns a fixed string with no hemisphere. Example: 17.5
     * gives deg 17, min 30, sec 0.000, printed 17°30'0.000''N.
     */
    public static String degMinSecs(double decDegs, boolean val) {

        if (decDegs == 0) {
            return String.format("00°00'00''");
        }

        String format;
        double absDegs = decDegs < 0 ? -1 * decDegs : decDegs;
        double deg = (int) absDegs;
        double tempMin = Math.abs(absDegs - deg) * (60);
        double min = (int) tempMin;

        double sec = Math.abs(tempMin - min) * 60;
        sec = Math.round(sec * 1000) / 1000.0;
        if (sec >= 60) { sec -= 60; if (++min == 60) { min = 0; deg++; } }
        if (val) {
            format = decDegs < 0 ? "%d°%d'%.3f''S" : "%d°%d'%.3f''N";
        } else {
            format = decDegs < 0 ? "%d°%d'%.3f''W" : "%d°%d'%.3f''E";
        }

        return String.format(format, (int) deg, (int) min, sec);
    }


    /**
     * Converts decimal degrees to whole degrees followed by decimal minutes
     * and a hemisphere letter.
     *
     * @param decDegs Decimal degree value
     * @param val     true for a latitude, false for a longitude
     * @return String in degrees and decimal minutes
     */
    public static String decMins(double decDegs, boolean val) {

        if (decDegs == 0) {
            return String.format("00°00'00''");
        }

        String format;
        double absDegs = decDegs < 0 ? -1 * decDegs : decDegs;
        double deg = (int) absDegs;
        double min = Math.abs(absDegs - deg) * (60);
        min = Math.round(min * 10000) / 10000.0;
        if (min >= 60) { min -= 60; deg++; }

        if (val) {
            format = decDegs < 0 ? "%d%07.4fS" : "%d%07.4fN";
        } else {
            format = decDegs < 0 ? "%03d%07.4fW" : "%03d%07.4fE";
        }

        return String.format(format, (int) deg, min);
    }

    /**
     * Compact form with no separators: 17.5 latitude gives 173000.000N; longitude degrees padded to
     * three digits.
     */
    public static String decMinSecs(double decDegs, boolean isLat) {
        if (decDegs == 0) {
            return "00°00'00''";
        }

        double absDegs = decDegs < 0 ? -1 * decDegs : decDegs;


        double deg = (int) absDegs;
        double tempMin = Math.abs(absDegs - deg) * (60);
        double min = (int) tempMin;

        double sec = Math.abs(tempMin - min) * 60;
        sec = Math.round(sec * 1000) / 1000.0;
        if (sec >= 60) { sec -= 60; if (++min == 60) { min = 0; deg++; } }

        String format;
        if (isLat) {
            format = decDegs < 0 ? "%d%02d%06.3fS" : "%d%02d%06.3fN";
        } else {
            format = decDegs < 0 ? "%03d%02d%06.3fW" : "%03d%02d%06.3fE";
        }
        return String.format(format, (int) deg, (int) min, sec);
    }

    public static String mgrsFromLatLon(double lat, double lon) {
        return MGRSCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon)).toString();
    }

    public static String utmFromLatLon(double lat, double lon) {
        return UTMCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon)).toString();
    }

    /**
     * Returns {latitude, longitude} in degrees.
     */
    public static double[] latLonFromMgrs(String mgrs) {
        double[] val = {0, 0};
        MGRSCoord coord = MGRSCoord.fromString(mgrs);

        val[0] = coord.getLatitude().degrees;
        val[1] = coord.getLongitude().degrees;
        return val;
    }

}
