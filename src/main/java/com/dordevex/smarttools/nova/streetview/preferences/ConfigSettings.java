/*
 * Reads and writes the street-view screen's user choices (distance unit, date order, clock style,
 * pins, purchase flag) and two server endpoints in the host activity's shared preferences. Each
 * getter returns a default when its key is absent. Each setter writes through the activity's
 * shared editor with apply(), so a later read in the same process sees the new value at once while
 * the disk write happens in the background.
 */
package com.dordevex.smarttools.nova.streetview.preferences;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;

public class ConfigSettings {
    /**
     * Every read and write goes through this activity's SharedPrefs and SharedPrefsEditor fields,
     * so they must be set up before any getter or setter here is called.
     */
    private final StreetViewMainActivity context;
    private final String APP_PURCHASE_SHOWN_KEY = "app_purchase_shown";
    private final String UNIT_SHOWN_KEY = "unit_shown";
    private final String DATE_FORMAT_SHOWN_KEY = "date_format_shown";
    private final String TIME_FORMAT_SHOWN_KEY = "time_format_shown";
    private final String SET_PIN_SHOWN_KEY = "set_pin_shown";
    private final String WEATHER_URL_KEY = "weather_url";
    private final String ELEVATION_URL_KEY = "elevation_url";

    public ConfigSettings(StreetViewMainActivity _context) {
        this.context = _context;
    }

    // app purchase
    public boolean getAppPurchase() {
        return context.SharedPrefs.getBoolean(APP_PURCHASE_SHOWN_KEY, false);
    }
    public void setAppPurchase(boolean appPurchase) {
        context.SharedPrefsEditor.putBoolean(APP_PURCHASE_SHOWN_KEY, appPurchase).apply();
    }

    // date
    public String getDateFormat() {
        // The default is the monthDayDate resource, which is the same string the settings dialog
        // compares against, so a fresh install shows month-day as checked.
        return context.SharedPrefs.getString(DATE_FORMAT_SHOWN_KEY, context.getResources().getString(R.string.monthDayDate));
    }
    public void setDateFormat(String dateFormat) {
        context.SharedPrefsEditor.putString(DATE_FORMAT_SHOWN_KEY, dateFormat).apply();
    }

    // pins
    public String getPins() {
        return context.SharedPrefs.getString(SET_PIN_SHOWN_KEY, "");
    }
    public void setPins(String pins) {
        context.SharedPrefsEditor.putString(SET_PIN_SHOWN_KEY, pins).apply();
    }

    // time
    public String getTimeFormat() {
        return context.SharedPrefs.getString(TIME_FORMAT_SHOWN_KEY, context.getResources().getString(R.string.hour24Time));
    }
    public void setTimeFormat(String timeFormat) {
        context.SharedPrefsEditor.putString(TIME_FORMAT_SHOWN_KEY, timeFormat).apply();
    }

    // units
    public String getUnit() {
        // The default is the imperial resource. The dialog checks a stored value against metric
        // and then imperial, and any other text selects yards.
        return context.SharedPrefs.getString(UNIT_SHOWN_KEY, context.getResources().getString(R.string.imperial));
    }
    public void setUnit(String unit) {
        context.SharedPrefsEditor.putString(UNIT_SHOWN_KEY, unit).apply();
    }

    // servers
    public String getWeatherUrl() {
        // Returns the stored weather endpoint, or the built-in forecast endpoint when the key has
        // never been written.
        return context.SharedPrefs.getString(WEATHER_URL_KEY, "https://weather-ydn-yql.media.yahoo.com/forecastrss");
    }
    public String getElevationUrl() {
        return context.SharedPrefs.getString(ELEVATION_URL_KEY, "https://maps.googleapis.com/maps/api/elevation/xml");
    }

}
