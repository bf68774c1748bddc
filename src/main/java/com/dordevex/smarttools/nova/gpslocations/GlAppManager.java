/*
 * Keeps the unit choice and the date and time format choices in one lazily created shared
 * instance, and copies them to and from the private "GPSLocations" preferences. load() overwrites
 * the fields with stored values, or with imperial and format type 0 when nothing is stored.
 * Changes to the fields stay in memory until save() runs. isAdShowed is neither loaded nor saved.
 */
package com.dordevex.smarttools.nova.gpslocations;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordevex.smarttools.nova.NVApplication;

public class GlAppManager {
    private static GlAppManager instance = null;

    public static GlAppManager getInstance() {
        if (instance == null) instance = new GlAppManager();

        return instance;
    }

    private GlAppManager() { }

    private static String sharedPrefName = "GPSLocations";

    boolean isAdShowed = false;
    boolean isMetric = false;
    public int dateFormatType, timeFormatType;

    public void load() {
        SharedPreferences prefs = NVApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);

        isMetric = prefs.getBoolean("isMetric", false);
        dateFormatType = prefs.getInt("dateFormatType", 0);
        timeFormatType = prefs.getInt("timeFormatType", 0);
    }

    public void save() {
        Context context = NVApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();

        editor.putBoolean("isMetric", isMetric);
        editor.putInt("dateFormatType", dateFormatType);
        editor.putInt("timeFormatType", timeFormatType);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later load() already sees these values.
        editor.apply();
    }
}
