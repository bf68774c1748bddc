/*
 * Turns decimal latitude and longitude into text in several notations and parses MGRS text back
 * into degrees. MGRS and UTM conversion goes through the World Wind coordinate classes. The other
 * methods format the text by hand and put a hemisphere letter in place of the sign. Only decDegs
 * fixes Locale.US; the other hand-built formats use the default locale. decMins, decMinSecs and
 * degMinSecs each return the same fixed string for exactly 0, whatever the axis.
 */
package com.dordevex.smarttools.nova.gps_test.common;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.util.Locale;

public class CoordinateConverter {
    public static String mgrsFromLatLon(double latitude, double longitudeDeg) {
        return MGRSCoord.fromLatLon(Angle.fromDegrees(latitude), Angle.fromDegrees(longitudeDeg)).toString();
    }

    /**
     * Returns {latitude, longitude}, in degrees, in that order.
     */
    public static double[] latLonFromMgrs(String mgrs) {
        MGRSCoord mgrsCoord = MGRSCoord.fromString(mgrs);
        return new double[]{mgrsCoord.getLatitude().degrees, mgrsCoord.getLongitude().degrees};
    }

    public static String utmFromLatLon(double latitude, double longitudeDeg) {
        return UTMCoord.fromLatLon(Angle.fromDegrees(latitude), Angle.fromDegrees(longitudeDeg)).toString();
    }

    public static String decDegs(double value) {
        // Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.6f°", value);
    }

    public static String decDegsMicro(double value, boolean isLatitude) {
        String format = isLatitude ? "%.6fN" : "%.6fE";
        if (isLatitude) {
            if (value < 0)
                format = "%.6fS";
        } else {
            if (value < 0)
                format = "%.6fW";
        }

        // The sign moves into the suffix, so the absolute value is printed. Example: -33.8688 as a
        // latitude gives "33.868800S".
        return String.format(format, Math.abs(value));
    }

    public static String decMins(double value, boolean isLatitude) {
        if (value == 0) {
            return "00°00'00''";
        }

        boolean isNegative = value < 0;
        if (value < 0) {
            value = -1 * value;
        }
        int degrees = (int) value;
        double minute = Math.abs(value - degrees) * 60;
        // Rounding to four places first lets a carry be caught. Example: 10.99999999 gives a
        // minute value that rounds to 60.0, so it becomes 0 and the degrees become 11.
        minute = Math.round(minute * 10000) / 10000.0;
        if (minute >= 60) { minute -= 60; degrees++; }

        // %07.4f pads the minutes to two integer digits, and longitude degrees are padded to
        // three. Example: 5.5 gives "530.0000N" as a latitude and "00530.0000E" as a longitude.
        String format = isLatitude ? "%d%07.4fN" : "%03d%07.4fE";
        if (isLatitude) {
            if (isNegative)
                format = "%d%07.4fS";
        } else {
            if (isNegative)
                format = "%03d%07.4fW";
        }

        return String.format(format, degrees, minute);
    }

    /**
     * Example: latitude 10.5125 gives degrees 10, minutes 30 and seconds 45.000, so the text is
     * "103045.000N".
     */
    public static String decMinSecs(double value, boolean isLatitude) {
        if (value == 0) {
            return "00°00'00''";
        }

        boolean isNegative = value < 0;
        if (value < 0) {
            value = -1 * value;
        }

        int degrees = (int) value;
        double minutes = Math.abs(value - degrees) * 60.0;
        int min = (int) minutes;
        double secs = Math.abs(minutes - min) * 60.0;
        // Rounding to three places, as in the format, lets a carry be caught on the next line.
        secs = Math.round(secs * 1000) / 1000.0;
        // Example: seconds of 59.9996 round to 60.000 and become 0.000, and the minutes go up by
        // one. If the minutes reach 60, they wrap to 0 and the degrees go up by one.
        if (secs >= 60) { secs -= 60; if (++min == 60) { min = 0; degrees++; } }

        // Degrees, minutes and seconds are joined with no separator. Minutes and seconds are zero-padded.
        String format = isLatitude ? "%d%02d%06.3fN" : "%03d%02d%06.3fE";
        if (isLatitude) {
            if (isNegative)
                format = "%d%02d%06.3fS";
        } else {
            if (isNegative)
                format = "%03d%02d%06.3fW";
        }

        return String.format(format, degrees, min, secs);
    }

    /**
     * Produces the same values as decMinSecs but with degree, minute and second marks and no
     * padding. Example: latitude 10.5125 gives "10°30'45.000''N".
     */
    public static String degMinSecs(double value, boolean isLatitude) {
        if (value == 0) {
            return "00°00'00''";
        }

        boolean isNegative = value < 0;
        if (value < 0) {
            value = -1 * value;
        }

        int degrees = (int) value;
        double minutes = Math.abs(value - degrees) * 60.0;
        int min = (int) minutes;
        double secs = Math.abs(minutes - min) * 60.0;
        secs = Math.round(secs * 1000) / 1000.0;
        if (secs >= 60) { secs -= 60; if (++min == 60) { min = 0; degrees++; } }

        String format = isLatitude ? "%d°%d'%.3f''N" : "%d°%d'%.3f''E";
        if (isLatitude) {
            if (isNegative)
                format = "%d°%d'%.3f''S";
        } else {
            if (isNegative)
                format = "%d°%d'%.3f''W";
        }

        return String.format(format, degrees, min, secs);
    }
}
