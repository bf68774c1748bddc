/*
 * Builds display strings for the current date and time: a weekday tag with a month-day-year
 * string, UTC and local clock readings in 24- and 12-hour form, and short time stamps. The methods
 * keep no state between calls, so call order does not matter.
 */
package com.dordevex.smarttools.nova.gps_test.common;

import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Methods {
    private final GpsStatusMainActivity context;

    public Methods(GpsStatusMainActivity context) {
        this.context = context;
    }

    /**
     * Index 0 is a weekday tag such as "SUN.", and index 1 is the default-locale date from the
     * pattern below, which keeps a trailing space.
     */
    public String[] getCurrentDayInfo() {
        String[] strings = new String[2];
        String dayOfTheWeek = "";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat
                ("MMM dd yyyy ");
        String monthDayYear = simpleDateFormat.format(calendar.getTime());

        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so each value hits a case; the default
        // would leave the tag empty.
        int DAY_OF_WEEK = calendar.get(Calendar.DAY_OF_WEEK);
        switch (DAY_OF_WEEK) {
            case Calendar.SUNDAY:
                dayOfTheWeek = "SUN.";
                break;
            case Calendar.MONDAY:
                dayOfTheWeek = "MON.";
                break;
            case Calendar.TUESDAY:
                dayOfTheWeek = "TUE.";
                break;
            case Calendar.WEDNESDAY:
                dayOfTheWeek = "WED.";
                break;
            case Calendar.THURSDAY:
                dayOfTheWeek = "THU.";
                break;
            case Calendar.FRIDAY:
                dayOfTheWeek = "FRI.";
                break;
            case Calendar.SATURDAY:
                dayOfTheWeek = "SAT.";
                break;
            default:
                break;
        }
        strings[0] = dayOfTheWeek;
        strings[1] = monthDayYear;
        return strings;

    }

    /**
     * Returns UTC 24-hour, local 24-hour, UTC 12-hour and local 12-hour strings, in that order.
     */
    public String[] getCurrentTimeInfo() {
        String[] strings = new String[4];
        String hhmmssUTCTime = "N/A";
        String hhmmssSysTime = "N/A";
        String hhmmssUTCTimeAMPM = "N/A";
        String hhmmssSysTimeAMPM = "N/A";


        Calendar calendar = Calendar.getInstance();
        // Shift the local time back by the zone offset to get UTC
        calendar.add(Calendar.MILLISECOND, -calendar.getTimeZone().getOffset(calendar.getTimeInMillis()));

        // The formatter still uses the default zone, so the shifted instant prints as UTC: at
        // UTC+2, local 14:30:00 moves back 7,200,000 ms and prints 12:30:00.
        Date currentUTCTime = calendar.getTime();
        SimpleDateFormat hhmmss24HUTC = new SimpleDateFormat("HH:mm:ss");
        hhmmssUTCTime = hhmmss24HUTC.format(currentUTCTime);


        SimpleDateFormat hhmmss24HSys = new SimpleDateFormat("HH:mm:ss");
        Date currentSysTime = Calendar.getInstance().getTime();
        hhmmssSysTime = hhmmss24HSys.format(currentSysTime);


        // This uses the same shifted calendar as above, so it prints the same UTC instant, e.g.
        // 12:30:00 PM.
        Date currentUTCTime2 = calendar.getTime();
        SimpleDateFormat hhmmss12HUTC = new SimpleDateFormat("hh:mm:ss a");
        hhmmssUTCTimeAMPM = hhmmss12HUTC.format(currentUTCTime2);


        SimpleDateFormat hhmmss12HSys = new SimpleDateFormat("hh:mm:ss a");
        Date currentSysTime2 = Calendar.getInstance().getTime();
        hhmmssSysTimeAMPM = hhmmss12HSys.format(currentSysTime2);

        strings[0] = hhmmssUTCTime;
        strings[1] = hhmmssSysTime;
        strings[2] = hhmmssUTCTimeAMPM;
        strings[3] = hhmmssSysTimeAMPM;

        return strings;
    }

    /**
     * Formats the moment of the call as local 24-hour hours and minutes, e.g. 09:05.
     */
    public String getFirstFixTime() {
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat fixedTimeFormat = new SimpleDateFormat("HH:mm");
        return fixedTimeFormat.format(currentDate);
    }

    /**
     * The hour is unpadded 12-hour in the default zone, e.g. 6:07 PM, so the string width varies.
     */
    public String getSunRiseSetTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
        return format.format(date);
    }


}
