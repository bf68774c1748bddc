/*
 * Turns a latitude or longitude in decimal degrees into display strings, and converts between
 * latitude/longitude and MGRS or UTM through the WorldWind coordinate classes. Each method is
 * static and stands alone. The degree-minute methods and decDegsMicro drop the sign and show it as
 * a hemisphere letter, while decDegs keeps the sign.
 */
package com.dordevex.smarttools.nova.gpslocations.utilities;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.util.Locale;

/**
 * Utility class for converting coordinates into different formats
 */
public class CoordinateConverter {
    /**
     *
     * @param coordinate is the coordinate to be converted Could be either latitude or longitude
     * @param latitude whether the coordinate is a latitude
     * @return is the formatted coordinate in Degrees Minutes Seconds
     */
    public static String degMinSecs(double coordinate, boolean latitude) {
        // Zero returns a fixed string with no hemisphere letter, unlike the format at the end.
        if (coordinate == 0) {
            return "00°00'00''";
        }

        // Create a string for the hemisphere (N,S,E,W) depending on whether the coordinate is latitude or longitude
        String hemisphere = (latitude) ? "S" : "W";

        // If coordinate is negative, make it positive; the hemisphere keeps track of the sign
        if (coordinate < 0) {
            coordinate *= -1;
        } else {
            hemisphere = (latitude) ? "N" : "E";
        }

        // For example, latitude 12.5125 gives 12 degrees, 0.5125*60 = 30.75 so 30 minutes, and
        // 0.75*60 = 45 seconds, printed as "12°30'45.000''N".
        int degrees = (int) coordinate;
        coordinate -= degrees;
        coordinate *= 60;
        int minutes = (int) coordinate;
        coordinate -= minutes;
        coordinate *= 60;
        coordinate = Math.abs(coordinate);
        // Rounding to three places can give 60.000, for example from 59.9996, so the next line
        // carries it into minutes and degrees.
        coordinate = Math.round(coordinate * 1000) / 1000.0;
        if (coordinate >= 60) { coordinate -= 60; if (++minutes == 60) { minutes = 0; degrees++; } }

        // With no Locale given, the default locale chooses the decimal separator.
        return String.format("%d°%d'%.3f''%s", degrees, minutes, coordinate, hemisphere);
    }

    public static String decDegs(double latOrLon) {
        // Locale.US keeps the separator a dot whatever the device locale.
        return String.format(Locale.US, "%.6f°", latOrLon);
    }

    public static String decDegsMicro(double latOrLon, boolean latitude) {
        // A negative value picks S or W; zero and positive values pick N or E.
        String hemisphere = (latOrLon < 0) ? (latitude) ? "S" : "W" : (latitude) ? "N" : "E";

        return String.format("%.6f%s", Math.abs(latOrLon), hemisphere);
    }

    public static String decMinSecs(double coordinate, boolean latitude) {
        if (coordinate == 0.0) {return "00°00'00''";}

        double absCoordinate = (coordinate < 0) ? (-1 * coordinate) : coordinate;
        int degrees = (int) absCoordinate;
        double fraction = absCoordinate - degrees;
        fraction *= 60;
        int minutes = (int) fraction;
        fraction -= minutes;
        fraction *= 60;
        fraction = Math.abs(fraction);
        fraction = Math.round(fraction * 1000) / 1000.0;
        if (fraction >= 60) { fraction -= 60; if (++minutes == 60) { minutes = 0; degrees++; } }

        String hemisphere = (coordinate < 0) ? (latitude) ? "S" : "W" : (latitude) ? "N" : "E";
        // Both sign branches pick the same format, so only latitude matters: longitude degrees are
        // padded to three digits. For example, longitude -0.5 gives "0003000.000W".
        String format     = (coordinate < 0) ? (latitude) ? "%d%02d%06.3f%s" : "%03d%02d%06.3f%s" : (latitude) ? "%d%02d%06.3f%s" : "%03d%02d%06.3f%s";
        return String.format(format, degrees, minutes, fraction, hemisphere);
    }

    public static String decMins(double coordinate, boolean latitude) {
        if (coordinate == 0.0) {return "00°00'00''";}

        double absCoordinate = (coordinate < 0) ? (-1 * coordinate) : coordinate;
        int degrees = (int) absCoordinate;
        double minutes = Math.abs(absCoordinate - degrees) * 60;
        // Minutes are rounded to four places, and 60 carries into degrees. For example, latitude
        // 1.25 gives "115.0000N".
        minutes = Math.round(minutes * 10000) / 10000.0;
        if (minutes >= 60) { minutes -= 60; degrees++; }

        String hemisphere = (coordinate < 0) ? (latitude) ? "S" : "W" : (latitude) ? "N" : "E";
        String format     = (coordinate < 0) ? (latitude) ? "%d%07.4f%s" : "%03d%07.4f%s" : (latitude) ? "%d%07.4f%s" : "%03d%07.4f%s";
        return String.format(format, degrees, minutes, hemisphere);
    }

    public static double[] latLonFromMgrs(final String mgrs) {
        MGRSCoord coord = MGRSCoord.fromString(mgrs);
        // The result is in degrees, latitude first.
        return new double[]{coord.getLatitude().degrees, coord.getLongitude().degrees};
    }

    /**
     * The returned string is the WorldWind object's own text form.
     */
    public static String mgrsFromLatLon(final double lat, final double lon) {
        Angle latitude  = Angle.fromDegrees(lat);
        Angle longitude = Angle.fromDegrees(lon);
        MGRSCoord coord = MGRSCoord.fromLatLon(latitude, longitude);
        return coord.toString();
    }

    public static String utmFromLatLon(final double lat, final double lon) {
        Angle latitude  = Angle.fromDegrees(lat);
        Angle longitude = Angle.fromDegrees(lon);
        UTMCoord coord = UTMCoord.fromLatLon(latitude, longitude);
        return coord.toString();
    }
}
