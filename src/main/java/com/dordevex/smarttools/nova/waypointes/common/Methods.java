/*
 * Works on the main activity's waypoint store: pinsHashMap maps a "lat,lon" string key to an inner
 * map from pin name to time, and pinsArray holds a WayPointInfo for each entry. getLocalWayPoints
 * rebuilds both from the JSON kept in configSettings, so it has to run before the lookups see
 * saved pins. renameLocation and updateLocation change both stores and write the map back as JSON,
 * while deleteLocation changes only the in-memory pair. The remaining helpers turn coordinates
 * into the user's chosen format and the current or stored time into display strings.
 */
package com.dordevex.smarttools.nova.waypointes.common;

import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.model.WayPointInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class Methods {

    private final WayPointsMainActivity context;

    public Methods(WayPointsMainActivity mainActivity) {
        context = mainActivity;
    }

    /**
     * Keys are built with Java's double-to-string conversion, e.g. 48.5 and 2.25 give "48.5,2.25";
     * a match needs exactly the same doubles, and nearby values won't match.
     */
    public boolean checkIfLocationExists(LatLng latLng) {
        boolean value = false;
        String key = latLng.latitude + "," + latLng.longitude;
        if (context.pinsHashMap.containsKey(key)) {
            value = true;
        }
        return value;
    }

    /**
     * Removes the key from pinsHashMap and the first pinsArray entry with the same key string;
     * nothing is written to configSettings here.
     */
    public void deleteLocation(LatLng latLng) {

        try {

            String key = latLng.latitude + "," + latLng.longitude;
            if (context.pinsHashMap.containsKey(key)) {
                context.pinsHashMap.remove(key);
            }

            for (int j = 0; j < context.pinsArray.size(); j++) {
                WayPointInfo pinInfo = context.pinsArray.get(j);
                if (pinInfo.latLng.equals(key)) {
                    context.pinsArray.remove(pinInfo);
                    // break stops at the first match, so the index loop never continues over a
                    // list that the removal has just shifted.
                    break;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }


    /**
     * Maps the stored format index to a converter: 0 plain degrees, 1 degrees with hemisphere
     * letters, 2 degrees and decimal minutes, 3 degrees-minutes-seconds, 4 the compact
     * minutes-seconds form, 5 UTM and 6 MGRS, while any other index returns an empty string.
     * Formats 0 to 4 join latitude and longitude with four spaces.
     */
    public String getCoordinateByFormat(double latitude, double longitude) {

        String value = "";

        int format = context.configSettings.getCoordinateFormat();
        if (format == 0) {
            value = CoordinateConverter.decDegs(latitude) + "    " + CoordinateConverter.decDegs(longitude);
        } else if (format == 1) {
            value = CoordinateConverter.decDegsMicro(latitude, true) + "    " + CoordinateConverter.decDegsMicro(longitude, false);
        } else if (format == 2) {
            value = CoordinateConverter.decMins(latitude, true) + "    " + CoordinateConverter.decMins(longitude, false);
        } else if (format == 3) {
            value = CoordinateConverter.degMinSecs(latitude, true) + "    " + CoordinateConverter.degMinSecs(longitude, false);
        } else if (format == 4) {
            value = CoordinateConverter.decMinSecs(latitude, true) + "    " + CoordinateConverter.decMinSecs(longitude, false);
        } else if (format == 5) {
            value = CoordinateConverter.utmFromLatLon(latitude, longitude);
        } else if (format == 6) {
            value = CoordinateConverter.mgrsFromLatLon(latitude, longitude);
        }

        return value;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns today's date twice, month-first MM.dd.yyyy at index 0 and day-first dd.MM.yyyy at
     * index 1, both in the default time zone.
     */
    public String[] getDayInfo() {

        String[] data = new String[2];

        Date currentTime = new Date();
        data[0] = new SimpleDateFormat("MM.dd.yyyy").format(currentTime);
        data[1] = new SimpleDateFormat("dd.MM.yyyy").format(currentTime);

        return data;
    }

    public String[] getHourInfo() {

        Date currentTime = Calendar.getInstance().getTime();
        String currTimeDigit = new SimpleDateFormat("HH:mm:ss").format(currentTime);
        String currTime = new SimpleDateFormat("h:mm a").format(currentTime);


        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        /* shift by the zone offset so the local formatter shows UTC time */
        cal.add(Calendar.MILLISECOND, -tz.getOffset(cal.getTimeInMillis()));
        Date utcTime = cal.getTime();

        // The order is local 24-hour time, local 12-hour time with AM/PM, then the same two for
        // UTC; e.g. 14:05:00 local at a +2 hour offset gives 12:05:00 at index 2. The local
        // 12-hour form uses h with no leading zero, while the UTC one uses hh and pads to two
        // digits.
        return new String[]{currTimeDigit, currTime, new SimpleDateFormat("HH:mm:ss").format(utcTime),
                new SimpleDateFormat("hh:mm a").format(utcTime)};
    }

    /**
     * Rebuilds both stores from the saved JSON; if parsing yields null, the map that was just
     * cleared stays empty.
     */
    public void getLocalWayPoints() {

        try {

            Gson gson = new Gson();

            // Cleared first so that a reload never keeps entries from an earlier load.
            context.pinsHashMap.clear();
            context.pinsArray.clear();

            Type type = new TypeToken<HashMap<String, HashMap<String, Long>>>() {
            }.getType();
            HashMap<String, HashMap<String, Long>> localMap = gson.fromJson(context.configSettings.getLocalWayPoints(), type);
            if (localMap != null) {
                context.pinsHashMap = localMap;
            }

            for (String str : context.pinsHashMap.keySet()) {

                WayPointInfo pinInfo = new WayPointInfo();
                pinInfo.latLng = str;

                HashMap<String, Long> map = context.pinsHashMap.get(str);

                // Each inner map is read as a single name mapped to its time; if it held several,
                // the last key iterated wins.
                for (String key : map.keySet()) {
                    pinInfo.name = key;
                    pinInfo.time = map.get(pinInfo.name);
                }

                context.pinsArray.add(pinInfo);

                // Sorts by time in descending order so the newest pin comes first; the sort runs
                // after every add, so the list is fully ordered once the loop ends.
                Collections.sort(context.pinsArray, new Comparator<WayPointInfo>() {
                    @Override
                    public int compare(final WayPointInfo object1, final WayPointInfo object2) {
                        return Long.valueOf(object2.time).compareTo(Long.valueOf(object1.time));
                    }
                });

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Gives the same two formats as getDayInfo, but for a stored time; if formatting throws, both
     * entries stay null.
     */
    public String[] getWayPointDate(long time) {

        String[] arr = new String[2];
        try {

            Date date = new Date(time);
            String dateAm = new SimpleDateFormat("MM.dd.yyyy").format(date);
            String dateGb = new SimpleDateFormat("dd.MM.yyyy").format(date);

            arr[0] = dateAm;
            arr[1] = dateGb;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * Uses fixed English day names, whatever the device locale is.
     */
    public String getWeekDay() {

        String weekDay = "";
        Calendar calendar = Calendar.getInstance();
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekDay = "Sunday";
                break;
            case Calendar.MONDAY:
                weekDay = "Monday";
                break;
            case Calendar.TUESDAY:
                weekDay = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                weekDay = "Wednesday";
                break;
            case Calendar.THURSDAY:
                weekDay = "Thursday";
                break;
            case Calendar.FRIDAY:
                weekDay = "Friday";
                break;
            case Calendar.SATURDAY:
                weekDay = "Saturday";
                break;

        }

        return weekDay;
    }


    /**
     * The key stays the same: the inner map is rebuilt as a single name-to-time entry that keeps
     * the original time, then the whole map is saved as JSON. The list entry is found through
     * contains and indexOf, so finding it depends on how WayPointInfo defines equality.
     */
    public void renameLocation(WayPointInfo wayPointInfo, String val) {

        try {


            Gson gson = new Gson();

            if (context.pinsHashMap.containsKey(wayPointInfo.latLng)) {
                context.pinsHashMap.remove(wayPointInfo.latLng);

                HashMap<String, Long> map = new HashMap<>();
                map.put(val, wayPointInfo.time);
                context.pinsHashMap.put(wayPointInfo.latLng, map);
                context.configSettings.setLocalWayPoints(gson.toJson(context.pinsHashMap));
            }

            if (context.pinsArray.contains(wayPointInfo)) {
                int index = context.pinsArray.indexOf(wayPointInfo);
                WayPointInfo info = context.pinsArray.get(index);
                info.name = val;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * pos is the old key string; its inner map moves unchanged to the new "lat,lon" key and the
     * map is saved. The list is scanned separately, so the first entry with the old key is updated
     * even when pos was not in the map.
     */
    public void updateLocation(String pos, LatLng latLng) {

        try {

            Gson gson = new Gson();
            String key = latLng.latitude + "," + latLng.longitude;

            if (context.pinsHashMap.containsKey(pos)) {
                HashMap<String, Long> map = context.pinsHashMap.get(pos);
                context.pinsHashMap.remove(pos);
                context.pinsHashMap.put(key, map);
                context.configSettings.setLocalWayPoints(gson.toJson(context.pinsHashMap));
            }

            for (int i = 0; i < context.pinsArray.size(); i++) {
                WayPointInfo wayPointInfo = context.pinsArray.get(i);
                if (wayPointInfo.latLng.equals(pos)) {
                    wayPointInfo.latLng = key;
                    break;
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
}
