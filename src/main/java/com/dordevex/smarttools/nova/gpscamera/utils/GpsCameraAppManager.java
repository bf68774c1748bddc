package com.dordevex.smarttools.nova.gpscamera.utils;

import android.content.SharedPreferences;
import android.hardware.GeomagneticField;

import com.dordevex.smarttools.nova.NVApplication;

/**
 * Process-wide holder for the GPS camera settings; values live in memory and reach disk only
 * through save().
 */
public class GpsCameraAppManager {
    private static GpsCameraAppManager instance = null;

    public static GpsCameraAppManager getInstance() {
        // Created lazily without locking, so the first call must come from one thread.
        if (instance == null) instance = new GpsCameraAppManager();

        return instance;
    }

    private GpsCameraAppManager() { }

    /**
     * Renaming this file starts from empty preferences, and load() then returns every default.
     */
    private static String sharedPrefName = "GpsCamera";

    /**
     * load() and save() never touch this field; it lives only in memory and stays null until
     * something sets it.
     */
    public GeomagneticField geomagneticField;
    public boolean isTrueNorth = true;
    public int cordType;
    public boolean isCoordinatesVisible = true, isAddressVisible = true, isDateVisible = true,
            isTimeVisible = true, isGmtTimeVisible = true;
    public int dateFormatType, timeFormatType;

    /**
     * Defaults when nothing is stored yet: true north, coordinate format 0, every overlay shown,
     * date format 0 and time format 0.
     */
    public void load() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = NVApplication.getContext().getSharedPreferences(sharedPrefName, 0);

        // Keys must match those in save() exactly; a key spelled differently reads back as its
        // default.
        isTrueNorth = prefs.getBoolean("isTrueNorth", true);
        cordType = prefs.getInt("cordType", 0);
        isCoordinatesVisible = prefs.getBoolean("isCoordinatesVisible", true);
        isAddressVisible = prefs.getBoolean("isAddressVisible", true);
        isDateVisible = prefs.getBoolean("isDateVisible", true);
        isTimeVisible = prefs.getBoolean("isTimeVisible", true);
        isGmtTimeVisible = prefs.getBoolean("isGmtTimeVisible", true);
        dateFormatType = prefs.getInt("dateFormatType", 0);
        timeFormatType = prefs.getInt("timeFormatType", 0);
    }

    public void save() {
        SharedPreferences.Editor editor = NVApplication.getContext().getSharedPreferences(sharedPrefName, 0).edit();

        editor.putBoolean("isTrueNorth", isTrueNorth);
        editor.putInt("cordType", cordType);
        editor.putBoolean("isCoordinatesVisible", isCoordinatesVisible);
        editor.putBoolean("isAddressVisible", isAddressVisible);
        editor.putBoolean("isDateVisible", isDateVisible);
        editor.putBoolean("isTimeVisible", isTimeVisible);
        editor.putBoolean("isGmtTimeVisible", isGmtTimeVisible);
        editor.putInt("dateFormatType", dateFormatType);
        editor.putInt("timeFormatType", timeFormatType);
        // apply() returns before the disk write finishes.
        editor.apply();
    }
}
