/*
 * Date, time and saved-pin helpers bound to the main activity. The formatters turn an epoch
 * millisecond value or the current moment into strings in two styles (month-first and day-first
 * dates, 24-hour and 12-hour times), using the device's default time zone and locale; getTimeInfo
 * returns four strings, UTC first and local after. getMonth and getWeekDay return fixed English
 * three-letter abbreviations. getSavedPins reads the pins text from the activity's configSettings
 * and decodes it with the shared Gson instance, returning an empty list when that fails.
 */
package com.dordevex.smarttools.nova.streetview.common;

import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.model.PinsInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Methods {

    /**
     * Held so getSavedPins can reach the activity's configSettings.
     */
    private final StreetViewMainActivity context;
    private Gson gson;

    public Methods(StreetViewMainActivity streetViewMainActivity) {
        context = streetViewMainActivity;
        gson = new Gson();
    }

    /**
     * Slot 0 uses month-first order and slot 1 day-first, both in the default time zone, so the
     * same instant can show different dates on devices in different zones.
     */
    public String[] convertLongToDate(long time) {
        String[] result = new String[2];
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTimeInMillis(time);

        SimpleDateFormat format1 = new SimpleDateFormat("MM.dd.yyyy");
        String data = format1.format(myCalendar.getTime());
        result[0] = data;

        format1 = new SimpleDateFormat("dd.MM.yyyy");
        data = format1.format(myCalendar.getTime());
        result[1] = data;

        return result;
    }

    /**
     * Example: an instant at 09:05:07 local time gives "09:05:07" and "9:05 AM"; the AM/PM marker
     * follows the default locale.
     */
    public String[] convertLongToHour(long time) {
        String[] result = new String[2];
        Calendar myCalendar = Calendar.getInstance();

        myCalendar.setTimeInMillis(time);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");  //15:00:00
        String data = sdf.format(myCalendar.getTime());
        result[0] = data;

        sdf = new SimpleDateFormat("h:mm a"); //3:00 PM
        data = sdf.format(myCalendar.getTime());
        result[1] = data;

        return result;
    }

    /**
     * Same two date orders as convertLongToDate, but for the current moment.
     */
    public String[] getDayInfo() {
        String[] result = new String[2];
        SimpleDateFormat output_day;

        Date date = new Date();
        output_day = new SimpleDateFormat("MM.dd.yyyy");
        result[0] = output_day.format(date);
        output_day = new SimpleDateFormat("dd.MM.yyyy");
        result[1] = output_day.format(date);

        return result;
    }

    /**
     * MMM takes the month name from the default locale, so this text is localised, unlike the
     * fixed English names from getMonth.
     */
    public String[] getDayInfoWithName() {

        String[] result = new String[2];
        SimpleDateFormat output_day;

        Date date = new Date();
        output_day = new SimpleDateFormat("MMM dd yyyy");
        result[0] = output_day.format(date);
        output_day = new SimpleDateFormat("dd MMM yyyy");
        result[1] = output_day.format(date);

        return result;
    }

    /**
     * Calendar.MONTH is zero-based, so the switch compares against the named constants rather than
     * 1 to 12; an empty string is returned if reading the calendar throws.
     */
    public String getMonth() {
        String month = "";
        try {
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            int mo = c.get(Calendar.MONTH);

            switch (mo) {
                case Calendar.JANUARY:
                    month = "Jan";
                    break;
                case Calendar.FEBRUARY:
                    month = "Feb";
                    break;
                case Calendar.MARCH:
                    month = "Mar";
                    break;
                case Calendar.APRIL:
                    month = "Apr";
                    break;
                case Calendar.MAY:
                    month = "May";
                    break;
                case Calendar.JUNE:
                    month = "Jun";
                    break;
                case Calendar.JULY:
                    month = "Jul";
                    break;
                case Calendar.AUGUST:
                    month = "Aug";
                    break;
                case Calendar.SEPTEMBER:
                    month = "Sep";
                    break;
                case Calendar.OCTOBER:
                    month = "Oct";
                    break;
                case Calendar.NOVEMBER:
                    month = "Nov";
                    break;
                case Calendar.DECEMBER:
                    month = "Dec";
                    break;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return month;
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds PinsInfo objects rather than
     * maps. Gson gives null for null or empty text, which is handled below; malformed text throws,
     * is recorded, and the initial empty list is returned.
     */
    public ArrayList<PinsInfo> getSavedPins() {
        ArrayList<PinsInfo> pinsInfos = new ArrayList<>();
        try {
            Type type = new TypeToken<ArrayList<PinsInfo>>() {
            }.getType();
            String pinsInfoString = context.configSettings.getPins();
            pinsInfos = gson.fromJson(pinsInfoString, type);

            if (pinsInfos == null) {
                pinsInfos = new ArrayList<>();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return pinsInfos;
    }

    /**
     * Slots 0 and 1 hold UTC time in 24-hour and 12-hour form; slots 2 and 3 hold the local time
     * in the same two forms.
     */
    public String[] getTimeInfo() {

        String[] result = new String[4];

        Calendar calendar = Calendar.getInstance();
        // Shift the local time back by the zone offset to get UTC
        calendar.add(Calendar.MILLISECOND, -calendar.getTimeZone().getOffset(calendar.getTimeInMillis()));
        // The calendar keeps the local zone, so formatting the shifted instant prints the UTC wall
        // clock: with a +02:00 offset, 14:00 local becomes 12:00.
        Date utcTime = calendar.getTime();

        SimpleDateFormat output_time = new SimpleDateFormat("HH:mm:ss");  //15:00:00
        result[0] = output_time.format(utcTime);
        output_time = new SimpleDateFormat("h:mm a"); //3:00 PM
        result[1] = output_time.format(utcTime);

        // A fresh calendar is taken because the earlier one was shifted.
        Date now = Calendar.getInstance().getTime();
        output_time = new SimpleDateFormat("HH:mm:ss");
        result[2] = output_time.format(now);
        output_time = new SimpleDateFormat("h:mm a");
        result[3] = output_time.format(now);

        return result;
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7 in the default zone, and the names stay
     * English whatever the locale.
     */
    public String getWeekDay() {
        String weekDay = "";
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekDay = "Sun";
                break;
            case Calendar.MONDAY:
                weekDay = "Mon";
                break;
            case Calendar.TUESDAY:
                weekDay = "Tue";
                break;
            case Calendar.WEDNESDAY:
                weekDay = "Wed";
                break;
            case Calendar.THURSDAY:
                weekDay = "Thu";
                break;
            case Calendar.FRIDAY:
                weekDay = "Fri";
                break;
            case Calendar.SATURDAY:
                weekDay = "Sat";
                break;
        }
        return weekDay;
    }

    public String getYear() {
        String year = "";
        try {
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            year = String.valueOf(c.get(Calendar.YEAR));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return year;
    }

}
