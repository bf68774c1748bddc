package com.dordevex.smarttools.nova.speedometer.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class UnitConverter {
    public static double FEET_TO_METER = 0.3048;
    public static double KMH_TO_MPH = 0.62;
    public static double METERPERSECOND_TO_KMH = 3.6;
    public static double METERPERSECOND_TO_MPH = 2.23;
    public static double METER_TO_FEET = 3.2808399;
    public static double METER_TO_KM = 0.001;
    public static double METER_TO_MILE = 0.0006214;
    public static double MILLIBARS_PER_IN = 0.0295301;

    /**
     * Maps accuracy to a 0–5 level: 10 or less gives 5, 20 or less gives 4, 25 or less gives 3, 35
     * or less gives 2, 50 or less gives 1, and anything above gives 0.
     */
    public static int accuracyLevel(double accuracy) {
        if (accuracy <= 10) {
            return 5;
        }
        if (accuracy <= 20) {
            return 4;
        }
        if (accuracy <= 25) {
            return 3;
        }
        if (accuracy <= 35) {
            return 2;
        }
        if (accuracy <= 50) {
            return 1;
        }
        return 0;
    }

    /**
     * Degrees are truncated toward zero and keep the sign, while minutes use the absolute
     * fraction. For example, 12.5 gives "12°30'". Minutes are rounded up to three decimals.
     */
    public static String convertCoordinateToDMM(double value) {
        if (value == 0) {
            return "00°00.00";
        }
        int degrees = (int) value;
        double minutes = 60.0 * Math.abs(value - degrees);
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(3);
        format.setRoundingMode(RoundingMode.UP);
        format.setGroupingUsed(false);
        return String.format("%s%d°%s'", value < 0 && degrees == 0 ? "-" : "", degrees,format.format(minutes));
    }

    /**
     * Works on the absolute value, and the sign picks the N or S suffix. For example, 48.8584
     * gives 48°51'30'' N. Seconds are truncated.
     */
    public static String convertLatitudeToDMS(double lattitude) {
        if (lattitude == 0) return "00°00'00''";

        double processingLattitude = lattitude;

        if (lattitude < 0) {
            processingLattitude = lattitude * -1;
        }

        int degrees = (int) processingLattitude;

        double minutes = 60 * Math.abs(processingLattitude - degrees);
        int wholeMinutes = (int) minutes;

        double secs = minutes - wholeMinutes;
        int wholeSeconds = (int) (Math.round(60 * secs * 1e6) / 1e6);
        if (wholeSeconds == 60) { wholeSeconds = 0; if (++wholeMinutes == 60) { wholeMinutes = 0; degrees++; } }
        if (lattitude < 0) {
            return String.format("%d°%d'%d'' S", degrees,wholeMinutes,wholeSeconds);
        } else {
            return String.format("%d°%d'%d'' N", degrees,wholeMinutes,wholeSeconds);
        }
    }

    /**
     * Same steps as the latitude version, but the sign picks W or E.
     */
    public static String convertLongitudeToDMS(double longitude) {
        if (longitude == 0) return "00°00'00''";
        double processingLongitude = longitude;
        if (longitude < 0) {
            processingLongitude = longitude * -1;
        }

        int degrees = (int) processingLongitude;

        double minutes = 60 * Math.abs(processingLongitude - degrees);
        int wholeMinutes = (int) minutes;

        double secs = minutes - wholeMinutes;
        int wholeSeconds = (int) (Math.round(60 * secs * 1e6) / 1e6);
        if (wholeSeconds == 60) { wholeSeconds = 0; if (++wholeMinutes == 60) { wholeMinutes = 0; degrees++; } }

        if (longitude < 0) {
            return String.format("%d°%d'%d'' W", degrees,wholeMinutes,wholeSeconds);
        } else {
            return String.format("%d°%d'%d'' E", degrees,wholeMinutes,wholeSeconds);
        }
    }

    /**
     * Computes (F − 32) × 5/9, rounded. For example, 212 gives 100.
     */
    public static long fahrenheitToCelcius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 0.55555555555556);
    }

    // convert feet to meter
    public static double feetToMeter(double feet) {
        return feet * FEET_TO_METER;
    }

    /**
     * Eight compass sectors about 45° wide. North wraps around, covering 339 through 359 and 0
     * through 22.
     */
    public static String headingSymbol(int ang) {
        // North
        if (ang >= 339 || ang <= 22) return "N";

        // Northeast
        if (ang > 22 && ang <= 68) return "NE";

        // East
        if (ang > 68 && ang <= 113) return "E";

        // Southeast
        if (ang > 113 && ang <= 158) return "SE";

        // South
        if (ang > 158 && ang <= 203) return "S";

        // Southwest
        if (ang > 203 && ang <= 248) return "SW";

        // West
        if (ang > 248 && ang <= 293) return "W";

        // Northwest
        if (ang > 293 && ang <= 338) return "NW";
        return "";
    }

    // convert meter to feet
    public static double meterToFeet(double meter) {
        return meter * METER_TO_FEET;
    }

    // convert meter to km
    public static double meterToKm(double meter) {
        return meter * METER_TO_KM;
    }

    // convert meter to mile
    public static double meterToMiles(double meter) {
        return meter * METER_TO_MILE;
    }

    // convert miles to km
    public static double milTokm(double mil) {
        return mil * 1.60934;
    }

    public static double millibarsToPoundsPerInch(double millibars) {
        return millibars * MILLIBARS_PER_IN;
    }

    // convert mph to kmh
    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    // meterpersecond to kmh
    public static double mpsToKmh(double mps) {
        return mps * METERPERSECOND_TO_KMH;
    }

    // meterpersecond to mph
    public static double mpsToMph(double mps) {
        return mps * METERPERSECOND_TO_MPH;
    }
}
