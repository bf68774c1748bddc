/*
 * Reads and writes app settings in the activity's SharedPrefs, with one getter and setter pair per
 * key constant. Each getter supplies a default for a missing key: a literal for booleans and ints,
 * and a string resource or empty string for text values. Each setter goes through the activity's
 * shared SharedPrefsEditor and calls apply(). That updates the in-memory values at once and writes
 * to disk in the background, without reporting failure.
 */
package com.dordevex.smarttools.nova.waypointes.preferences;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;

/**
 * Used for sharedPreferences variables.
 */
public class ConfigSettings {
    //region Private Fields
    private final WayPointsMainActivity context;
    /**
     * These strings are the stored key names; changing one makes values saved under the old name
     * unreachable.
     */
    private final String UNIT_SHOWN_KEY = "unit_shown";
    private final String NORTH_SHOWN_KEY = "north_shown";
    private final String DATE_FORMAT_SHOWN_KEY = "date_format_shown";
    private final String TIME_FORMAT_SHOWN_KEY = "time_format_shown";
    private final String SCREEN_SHOWN_KEY = "screen_shown";
    private final String POINTER_TYPE_SHOWN_KEY = "pointer_type_shown";
    private final String COORDINATE_FORMAT_SHOWN_KEY = "coordinate_format_shown";
    private final String LOCAL_WAY_POINTS_SHOWN_KEY = "local_way_points_shown";
    private final String SAVE_INFO_NOTIFY_SHOWN_KEY = "save_info_notify_shown";
    private final String APP_FIRST_OPEN_SHOWN_KEY = "app_first_open_shown";
    private final String APP_PURCHASE_SHOWN_KEY = "app_purchase_shown";
    //endregion

    //region Constructors
    public ConfigSettings(WayPointsMainActivity context) {
        this.context = context;
    }
    //endregion

    //region Getters
    public boolean getAppFirstOpen() {
        // Reports true until setAppFirstOpen(false) has been stored.
        return context.SharedPrefs.getBoolean(APP_FIRST_OPEN_SHOWN_KEY, true);
    }

    public boolean getAppPurchase() {
        return context.SharedPrefs.getBoolean(APP_PURCHASE_SHOWN_KEY, false);
    }

    public int getCoordinateFormat() {
        // Returns 1 when nothing has been saved; getPointerType uses the same default.
        return context.SharedPrefs.getInt(COORDINATE_FORMAT_SHOWN_KEY, 1);
    }

    public String getDateFormat() {
        // The default comes from string resources, so it can differ with the device's resource
        // configuration; getNorth, getTimeFormat and getUnit work the same way.
        return context.SharedPrefs.getString(DATE_FORMAT_SHOWN_KEY, context.getResources().getString(R.string.monthDayDate));
    }

    public String getLocalWayPoints() {
        // Returns an empty string when no waypoints have been saved; the whole list is kept as a
        // single string value.
        return context.SharedPrefs.getString(LOCAL_WAY_POINTS_SHOWN_KEY, "");
    }

    public String getNorth() {
        return context.SharedPrefs.getString(NORTH_SHOWN_KEY, context.getResources().getString(R.string.magneticNorth));
    }

    public int getPointerType() {
        return context.SharedPrefs.getInt(POINTER_TYPE_SHOWN_KEY, 1);
    }

    public boolean getSaveInfoNotify() {
        return context.SharedPrefs.getBoolean(SAVE_INFO_NOTIFY_SHOWN_KEY, false);
    }

    public boolean getScreen() {
        // Defaults to true, unlike getSaveInfoNotify and getAppPurchase, which default to false.
        return context.SharedPrefs.getBoolean(SCREEN_SHOWN_KEY, true);
    }

    public String getTimeFormat() {
        return context.SharedPrefs.getString(TIME_FORMAT_SHOWN_KEY, context.getResources().getString(R.string.hour12Time));
    }

    public String getUnit() {
        return context.SharedPrefs.getString(UNIT_SHOWN_KEY, context.getResources().getString(R.string.imperial));
    }
    //endregion

    //region Setters
    public void setAppFirstOpen(boolean value) {
        // apply() makes the value visible to the getters immediately, even before the disk write
        // finishes.
        context.SharedPrefsEditor.putBoolean(APP_FIRST_OPEN_SHOWN_KEY, value).apply();
    }

    public void setAppPurchase(boolean value) {
        context.SharedPrefsEditor.putBoolean(APP_PURCHASE_SHOWN_KEY, value).apply();
    }

    public void setCoordinateFormat(int coordinateFormat) {
        context.SharedPrefsEditor.putInt(COORDINATE_FORMAT_SHOWN_KEY, coordinateFormat).apply();
    }

    public void setDateFormat(String dateFormat) {
        context.SharedPrefsEditor.putString(DATE_FORMAT_SHOWN_KEY, dateFormat).apply();
    }

    public void setLocalWayPoints(String localWayPoints) {
        // Overwrites the entire stored string, so callers must pass the full list, not just an
        // addition.
        context.SharedPrefsEditor.putString(LOCAL_WAY_POINTS_SHOWN_KEY, localWayPoints).apply();
    }

    public void setNorth(String north) {
        context.SharedPrefsEditor.putString(NORTH_SHOWN_KEY, north).apply();
    }

    public void setPointerType(int pointerType) {
        context.SharedPrefsEditor.putInt(POINTER_TYPE_SHOWN_KEY, pointerType).apply();
    }

    public void setSaveInfoNotify(boolean saveInfoNotify) {
        context.SharedPrefsEditor.putBoolean(SAVE_INFO_NOTIFY_SHOWN_KEY, saveInfoNotify).apply();
    }

    public void setScreen(boolean screen) {
        context.SharedPrefsEditor.putBoolean(SCREEN_SHOWN_KEY, screen).apply();
    }

    public void setTimeFormat(String timeFormat) {
        context.SharedPrefsEditor.putString(TIME_FORMAT_SHOWN_KEY, timeFormat).apply();
    }

    public void setUnit(String unit) {
        // Values are stored exactly as given, with no check against the resource defaults that the
        // getters use.
        context.SharedPrefsEditor.putString(UNIT_SHOWN_KEY, unit).apply();
    }
    //endregion
}
