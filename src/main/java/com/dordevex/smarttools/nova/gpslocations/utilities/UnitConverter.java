package com.dordevex.smarttools.nova.gpslocations.utilities;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Utility class that has all the methods for converting from one unit
 * to another
 */
@SuppressWarnings("unused")
public class UnitConverter {
    /**
     * Rounded factors; mphToKmh uses the exact 1.609344 instead of a constant.
     */
    public static double KMH_TO_MPH               = 0.62;
    public static double METERPERSECOND_TO_KMH    = 3.6;
    public static double METERPERSECOND_TO_MPH    = 2.23;
    public static double METER_TO_MILE            = 0.0006214;
    public static double METER_TO_KM              = 0.001;
    public static double METER_TO_FEET            = 3.2808399;
    public static double FEET_TO_METER            = 0.3048;
    public static double MILLIBARS_PER_IN         = 33.86387;

    public static double meterToKm(double meterValue){
        return meterValue * METER_TO_KM;
    }

    public static double feetToMeter(double feetValue){
        return feetValue * FEET_TO_METER;
    }

    public static double mphToKmh(final double x) {
        return 1.609344 * x;
    }

    public static double mpsToKmh(final double x) {
        return METERPERSECOND_TO_KMH * x;
    }

    public static double mpsToMph(final double x) {
        return METERPERSECOND_TO_MPH * x;
    }

    public static double meterToMiles(final double x) {
        return METER_TO_MILE * x;
    }

    public static double meterToFeet(final double x) {
        return METER_TO_FEET * x;
    }

    public static String headingSymbol(int heading) {
        String symbol = "";

        // Eight 45-degree sectors centred on the compass points; N wraps around 0. Values 339..360
        // and 0..22 give N; 338.5-style gaps cannot occur because input is int.
        if (heading >= 339 || heading <= 22) {
            symbol = " N";
        }
        if (heading > 22 && heading <= 68) {
            symbol = " NE";
        }
        if (heading > 68 && heading <= 113) {
            symbol = " E";
        }
        if (heading > 113 && heading <= 158) {
            symbol = " SE";
        }
        if (heading > 158 && heading <= 203) {
            symbol = " S";
        }
        if (heading > 203 && heading <= 248) {
            symbol = " SW";
        }
        if (heading > 248 && heading <= 293) {
            symbol = " W";
        }
        if (heading > 293 && heading <= 338) {
            symbol = " NW";
        }

        // Leading space is included for appending after a number; values outside 0..360, such as
        // negatives below -0 or 400, hit no branch and return an empty string.
        return symbol;
    }

    /**
     * Convert the latitude to its string format in degrees,
     * minutes and seconds
     * @param latitude is the latitude value to be converted
     * @return a string that has the latitude value in DMS format
     */
    public static String convertLatitudeToDMS(double latitude){
        if (latitude == 0.00){
            return "00°00'00''";
        }

        String hemisphere = (latitude < 0) ? "S" : "N";

        // Check if latitude is negative and if it is make it positive
        if (latitude < 0){
            latitude = -1.00 * latitude;
        }

        int degrees = (int) latitude;
        // Math.abs is redundant once the value is positive but harmless; seconds are truncated, so
        // 10.99999 gives 10°59'59''.
        double c = Math.abs(latitude - degrees) * 60.0;
        int minutes = (int) c;
        int seconds = (int) (Math.abs(c - minutes) * 60.0);

        // The hemisphere is concatenated into the format string rather than passed as an argument.
        String format = "%d°%d'%d'' " + hemisphere;

        return String.format(format,degrees,minutes,seconds);
    }

    /**
     * Convert the longitude its string format in degrees,
     * minutes and seconds
     * @param longitude is the longitude value to be converted
     * @return a string that has the longitude value in DMS format
     */
    public static String convertLongitudeToDMS(double longitude) {
        if (longitude == 0.00){
            return "00°00'00''";
        }

        String hemisphere = (longitude < 0) ? "W" : "E";

        // Check if longitude is negative and if it is make it positive
        if (longitude < 0){
            longitude = -1.00 * longitude;
        }

        int degrees = (int) longitude;
        double c = Math.abs(longitude - degrees) * 60.0;
        int minutes = (int) c;
        int seconds = (int) (Math.abs(c - minutes) * 60.0);

        String format = "%d°%d'%d'' " + hemisphere;

        return String.format(format,degrees,minutes,seconds);
    }

    /**
     * Convert the coordinate to its string format in degrees,
     * minutes and decimal minutes
     * @param coordinate is the coordinate value to be converted
     * @return a string that has the coordinate value in DMM format
     */
    public static String convertCoordinateToDMM(double coordinate){
        if (coordinate == 0.00){
            return "00°00.00";
        }

        // The sign stays on the degrees, so -12.5 gives -12°30'; a value between -1 and 0 has
        // 0 degrees, so its minus sign is written before them.
        int degrees = (int) coordinate;
        double minutes = Math.abs(coordinate - degrees) * 60.0;

        // Number format for the coordinate
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        // Rounding UP moves away from zero, so 30.0001 minutes becomes 30.001.
        numberFormat.setRoundingMode(RoundingMode.UP);
        // Grouping is turned off so that large values do not get separators, but the decimal
        // separator still follows the default locale.
        numberFormat.setGroupingUsed(false);

        // String for the coordinate
        String coordinateStr = numberFormat.format(minutes);

        return String.format("%s%d°%s'", (coordinate < 0 && degrees == 0) ? "-" : "", degrees, coordinateStr);
    }
}
