package com.dordevex.smarttools.nova.barometer.common;

import com.dordevex.smarttools.nova.compass.utils.UnitConverter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date, time and direction texts for the barometer screens; SimpleDateFormat uses the default
 * locale and time zone unless it says otherwise.
 */
public class Methods {

    /**
     * Index 0 is month-first and index 1 day-first, e.g. 5 March 2024 gives "03.05.2024" and
     * "05.03.2024".
     */
    public String[] getDayInfo() {
        Date date = new Date();
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, so
        // none is shared.
        return new String[]{new SimpleDateFormat("MM.dd.yyyy").format(date),
                new SimpleDateFormat("dd.MM.yyyy").format(date)};
    }

    /**
     * Index 0 is the GMT time and index 1 the local time, both "HH:mm:ss".
     */
    public String[] getTimeInfo() {
        Date now = new Date();
        SimpleDateFormat gmt = new SimpleDateFormat("HH:mm:ss");
        // Only this formatter is set to GMT; the second one uses the default zone.
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new String[]{gmt.format(now), new SimpleDateFormat("HH:mm:ss").format(now)};
    }

    /**
     * The local time in 12-hour form, e.g. "3:00 PM".
     */
    public String getHourInfo() {
        return new SimpleDateFormat("h:mm a").format(new Date());
    }

    public String getWeekDay() {
        String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one indexes the array. The
        // names are English in every locale.
        return days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The compass point of a wind direction in degrees, e.g. 45 gives "NE".
     */
    public String getDirection(int degrees) {
        // The symbol is trimmed, so the text never carries surrounding spaces.
        return UnitConverter.headingSymbol(degrees).trim();
    }

    /**
     * The weather's publication time, given in seconds since the epoch, as local "h:mm a".
     */
    public String getWeatherUpdateDate(long pubDate) {
        // Seconds are turned into milliseconds in long arithmetic, e.g. 1700000000 becomes
        // 1700000000000 without int overflow.
        return new SimpleDateFormat("h:mm a").format(new Date(pubDate * 1000));
    }
}
