/*
 * Formats latitude and longitude in degrees as decimal degrees, as degrees with decimal minutes,
 * or as degrees, minutes and seconds. It also converts between lat/lon and MGRS or UTM strings
 * using the NASA WorldWind geometry classes. The minute and second formatters work on the absolute
 * angle: they split it into integer and fractional parts, round, carry any overflow upward, and
 * choose a hemisphere letter from the sign and latOrLng, where true means latitude. An input of
 * exactly zero returns a fixed string with no hemisphere letter.
 */
package com.dordevex.smarttools.nova.barometer.common;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.util.Locale;

public class CoordinateConverter {


    public static String decDegs(double deg) {
        // Locale.US keeps a point as the decimal separator, e.g. 12.5 gives 12.500000°.
        return String.format(Locale.US, "%.6f°", deg);
    }

    /**
     * The sign becomes a hemisphere letter, e.g. -33.5 as latitude gives 33.5 with six decimals
     * followed by S.
     */
    public static String decDegsMicro(double deg, boolean latOrLng) {
        String deg_min_sec;

        if (latOrLng) {
            if ((deg < 0))
                deg_min_sec = "%.6fS";
            else
                deg_min_sec = "%.6fN";
        } else {
            if (deg < 0)
                deg_min_sec = "%.6fW";
            else
                deg_min_sec = "%.6fE";
        }

        deg_min_sec = String.format(deg_min_sec, Math.abs(deg));

        return deg_min_sec;
    }

    /**
     * Latitude or longitude coordinate as degrees minutes, decimal minutes
     */
    public static String decMins(double deg, boolean latOrLng) {
        String deg_min_sec;
        double minutes;

        if (deg == 0) {
            deg_min_sec = "00°00'00''";
        } else {
            double absDeg = deg;

            if (deg < 0) {
                absDeg = -1 * deg;
            }

            int intAbsDeg = (int) absDeg;

            // Minutes are rounded to four decimals, and that rounding can reach 60. For example,
            // 10.99999999° gives 59.9999994 minutes, which rounds to 60.0, so 60 is subtracted and
            // the degree rises to 11.
            minutes = (double) 60 * (Math.abs(absDeg - (double) intAbsDeg));
            minutes = Math.round(minutes * 10000) / 10000.0;
            if (minutes >= 60) { minutes -= 60; intAbsDeg++; }

            // Degrees and minutes are written with no separator. Latitude degrees are unpadded,
            // while longitude degrees are padded to three digits. Minutes are padded to width 7,
            // e.g. 40.25 N gives 4015.0000N and -74.5 E/W gives 07430.0000W.
            if (latOrLng) {
                if ((deg < 0))
                    deg_min_sec = "%d%07.4fS";
                else
                    deg_min_sec = "%d%07.4fN";
            } else {
                if (deg < 0)
                    deg_min_sec = "%03d%07.4fW";
                else
                    deg_min_sec = "%03d%07.4fE";
            }

            deg_min_sec = String.format(deg_min_sec, intAbsDeg, minutes);
        }
        return deg_min_sec;
    }

    /**
     * Latitude or longitude coordinate as degrees, minutes and decimal seconds
     */
    public static String decMinSecs(double deg, boolean latOrLng) {
        String deg_min_sec;
        int degi;
        int mini;
        double minutes;
        double seconds;

        if (deg == 0) {
            deg_min_sec = "00°00'00''";
        } else {
            double absDeg = deg;
            if (deg < 0) {
                absDeg = -1 * deg;
            }
            degi = (int) absDeg;
            minutes = (double) 60 * (Math.abs(absDeg - degi));
            mini = (int) minutes;

            // Seconds are rounded to three decimals. An overflow to 60 carries into minutes, and
            // if minutes then reach 60 it carries into degrees.
            seconds = (double) 60 * (Math.abs(minutes - mini));
            seconds = Math.round(seconds * 1000) / 1000.0;
            if (seconds >= 60) { seconds -= 60; if (++mini == 60) { mini = 0; degi++; } }

            if (latOrLng) {
                if ((deg < 0))
                    deg_min_sec = "%d%02d%06.3fS";
                else
                    deg_min_sec = "%d%02d%06.3fN";
            } else {
                // Degrees are zero-padded to three digits, minutes to two and seconds to 06.3, so
                // the fields have fixed widths.
                if (deg < 0)
                    deg_min_sec = "%03d%02d%06.3fW";
                else
                    deg_min_sec = "%03d%02d%06.3fE";
            }

            // Example: latitude 40.5125 gives degree 40, minutes 30.75 truncated to 30, and
            // seconds 45.000, so the result is 403045.000N.
            deg_min_sec = String.format(deg_min_sec, degi, mini, seconds);
        }
        return deg_min_sec;
    }

    /**
     * Latitude or longitude coordinate as degrees, minutes and decimal seconds
     */
    public static String degMinSecs(double deg, boolean latOrLng) {
        String deg_min_sec;
        int degi;
        int mini;
        double minutes;
        double seconds;

        if (deg == 0) {
            deg_min_sec = "00°00'00''";
        } else {
            double absDeg = deg;
            if (deg < 0) {
                absDeg = -1 * deg;
            }
            degi = (int) absDeg;
            minutes = (double) 60 * (Math.abs(absDeg - degi));
            mini = (int) minutes;

            seconds = 60 * (Math.abs(minutes - mini));
            seconds = Math.round(seconds * 1000) / 1000.0;
            if (seconds >= 60) { seconds -= 60; if (++mini == 60) { mini = 0; degi++; } }

            if (latOrLng) {
                if ((deg < 0))
                    deg_min_sec = "%d°%d'%.3f''S";
                else
                    deg_min_sec = "%d°%d'%.3f''N";
            } else {
                if (deg < 0)
                    deg_min_sec = "%d°%d'%.3f''W";
                else
                    deg_min_sec = "%d°%d'%.3f''E";
            }

            // This is the readable variant with symbols and no padding, e.g. -0.5 as latitude
            // gives 0°30'0.000''S.
            deg_min_sec = String.format(deg_min_sec, degi, mini, seconds);
        }
        return deg_min_sec;
    }

    public static String mgrsFromLatLon(double lat, double lon) {
        return MGRSCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon)).toString();
    }

    /**
     * Returns latitude at index 0 and longitude at index 1, in degrees. Parse errors from
     * MGRSCoord.fromString are not caught here.
     */
    public static double[] latLonFromMgrs(String mgrs) {
        MGRSCoord mgrsCoords = MGRSCoord.fromString(mgrs);
        double[] result = new double[2];
        result[0] = mgrsCoords.getLatitude().degrees;
        result[1] = mgrsCoords.getLongitude().degrees;
        return result;
    }

    public static String utmFromLatLon(double lat, double lon) {
        return UTMCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon)).toString();
    }
}
