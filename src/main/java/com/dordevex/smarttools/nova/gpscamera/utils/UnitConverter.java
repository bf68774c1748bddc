/*
 * Holds unit conversion factors and stateless helpers that format coordinates as degree-minute or
 * degree-minute-second text, scale distances and speeds, and map a compass heading to one of eight
 * direction labels. The factor fields are public and not final, so assigning to one changes the
 * result of every helper that reads it.
 */
package com.dordevex.smarttools.nova.gpscamera.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class UnitConverter {

    public static double FEET_TO_METER = 0.3048;
    public static double METER_TO_FEET = 3.2808399;

    public static double METERPERSECOND_TO_MPH = 2.23;
    public static double METERPERSECOND_TO_KMH = 3.6;
    public static double KMH_TO_MPH = 0.62;

    public static double MILLIBARS_PER_IN = 33.86387;

    public static double METER_TO_KM = 0.001;
    public static double METER_TO_MILE = 0.0006214;

    public static String convertCoordinateToDMM(double coordinate) {
        if (coordinate == 0) {
            return "00°00.00";
        }

        // The cast truncates toward zero, so -12.5 gives -12 and the sign stays on the degrees.
        int degrees = (int) coordinate;

        // abs keeps the minutes positive for negative input: -12.5 gives 0.5 * 60 = 30.
        double minutes = Math.abs(coordinate - degrees);
        minutes = minutes * 60;

        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        // UP rounds away from zero at the third decimal, so 30.0001 becomes "30.001". The decimal
        // separator follows the default locale.
        numberFormat.setRoundingMode(RoundingMode.UP);
        numberFormat.setGroupingUsed(false);
        String minutesText = numberFormat.format(minutes);

        // When the degrees truncate to 0 the minus would be lost, so it is added back here: -0.5
        // gives "-0°30'".
        return String.format("%s%d°%s'", (coordinate < 0 && degrees == 0) ? "-" : "", degrees, minutesText);
    }

    /**
     * Example: -33.8688 gives degrees 33, minutes 0.8688*60 = 52.128, so 52, and seconds 0.128*60
     * = 7.68, truncated to 7, giving "33°52'7'' S".
     */
    public static String convertLatitudeToDMS(double latitude) {

        // Exactly zero returns early, with no hemisphere letter.
        if (latitude == 0) {
            return "00°00'00''";
        }

        double absLatitude;
        if (latitude < 0) {
            absLatitude = latitude * -1;
        } else {
            absLatitude = latitude;
        }

        int degrees = (int) absLatitude;

        double minutes = Math.abs(absLatitude - degrees);
        minutes = minutes * 60;
        int wholeMinutes = (int) minutes;
        int seconds = (int) (Math.abs(minutes - wholeMinutes) * 60);
        if (latitude < 0) {
            return String.format("%d°%d'%d'' S", degrees, wholeMinutes, seconds);
        } else {
            return String.format("%d°%d'%d'' N", degrees, wholeMinutes, seconds);
        }
    }

    /**
     * Works the same way as convertLatitudeToDMS, but with W for negative input and E for
     * positive.
     */
    public static String convertLongitudeToDMS(double longitude) {

        if (longitude == 0) {
            return "00°00'00''";
        }

        double absLongitude;
        if (longitude < 0) {
            absLongitude = longitude * -1;
        } else {
            absLongitude = longitude;
        }

        int degrees = (int) absLongitude;

        double minutes = Math.abs((absLongitude - degrees));
        minutes = minutes * 60;
        int wholeMinutes = (int) minutes;
        int seconds = (int) (Math.abs(minutes - wholeMinutes) * 60);
        if (longitude < 0) {
            return String.format("%d°%d'%d'' W", degrees, wholeMinutes, seconds);
        } else {
            return String.format("%d°%d'%d'' E", degrees, wholeMinutes, seconds);
        }
    }

    public static double meterToFeet(double meter) {
        return meter * METER_TO_FEET;
    }

    public static double feetToMeter(double feet) {
        return feet * FEET_TO_METER;
    }

    public static double mpsToMph(double mps) {
        return mps * METERPERSECOND_TO_MPH;
    }

    public static double mpsToKmh(double mps) {
        return mps * METERPERSECOND_TO_KMH;
    }

    public static double mphToKmh(double mph) {
        // Uses a literal factor instead of one of the class fields.
        return mph * 1.609344;
    }

    public static double meterToKm(double meter) {
        return meter * METER_TO_KM;
    }

    public static double meterToMiles(double m) {
        return m * METER_TO_MILE;
    }


    /**
     * Every int maps to a label: negative values fall into the <= 22 test and anything above 338
     * into the >= 339 test. Examples: 350 gives "N" and 45 gives "NE".
     */
    public static String headingSymbol(int heading) {

        if (heading >= 339 || heading <= 22) {
            return "N";
        }

        if (heading > 22 && heading <= 68) {
            return "NE";
        }

        if (heading > 68 && heading <= 113) {
            return "E";
        }

        if (heading > 113 && heading <= 158) {
            return "SE";
        }

        if (heading > 158 && heading <= 203) {
            return "S";
        }
        if (heading > 203 && heading <= 248) {
            return "SW";
        }
        if (heading > 248 && heading <= 293) {
            return "W";
        }
        if (heading > 293 && heading <= 338) {
            return "NW";
        }
        return "";
    }


}
