/*
 * Wraps the activity's SharedPreferences in typed getters and setters for screen, unit, selected
 * type, sensor-notice, purchase and server settings. Reads go through context.SharedPrefs and
 * return a fixed default when a key is absent. Writes go through the shared
 * context.SharedPrefsEditor and end with apply(). The weather and airport URLs have getters only,
 * so this class never stores them.
 */
package com.dordevex.smarttools.nova.barometer.preferences;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.barometer.LiActivity;

public class ConfigSettings {

    /**
     * This key holds the pressure unit int, through getPressureUnit and setPressureUnit.
     */
    private final String PRESSURE_UNIT_KEY = "barometric_calibration_shown";
    private final String SCREEN_SHOWN_KEY = "screen_shown";
    private final String UNIT_SHOWN_KEY = "unit_shown";
    private final String NO_SENSOR_PRESSURE_SHOWN_KEY = "no_sensor_pressure_shown";
    private final String SELECTED_COORDINATE_TYPE_SHOWN_KEY = "selected_coordinate_type_shown";
    private final String APP_PURCHASE_SHOWN_KEY = "app_purchase_shown";
    private final String WEATHER_URL_KEY = "weather_url";
    private final String AIRPORT_URL_KEY = "airport_url";

    /**
     * SharedPrefs and SharedPrefsEditor must already be set on this activity, since every call
     * dereferences them directly.
     */
    private final LiActivity context;

    public ConfigSettings(LiActivity context) {
        this.context = context;
    }

    public boolean getAppPurchase() {
        return context.SharedPrefs.getBoolean(APP_PURCHASE_SHOWN_KEY, false);
    }

    public boolean getNoSensorPressureNotify() {
        return context.SharedPrefs.getBoolean(NO_SENSOR_PRESSURE_SHOWN_KEY, false);
    }

    public int getPressureUnit() {
        // A missing key yields 2; a value stored under this key with another type makes getInt
        // throw ClassCastException.
        return context.SharedPrefs.getInt(PRESSURE_UNIT_KEY, 2);

    }

    public boolean getScreen() {
        return context.SharedPrefs.getBoolean(SCREEN_SHOWN_KEY, false);
    }

    public String getSelectedType() {
        return context.SharedPrefs.getString(SELECTED_COORDINATE_TYPE_SHOWN_KEY, "Deg Min Secs");
    }

    public String getUnit() {
        // The default is read from string resources on each call, so it follows the current
        // configuration.
        return context.SharedPrefs.getString(UNIT_SHOWN_KEY, context.getResources().getString(R.string.imperial));
    }

    /**
     * Base URL of the weather server (forecastrss).
     */
    public String getWeatherUrl() {
        return context.SharedPrefs.getString(WEATHER_URL_KEY, "https://weather-ydn-yql.media.yahoo.com/forecastrss");
    }

    /**
     * Base URL of the airport service; none ships with the app, so the default is empty and
     * lookups fail until it is set.
     */
    public String getAirportUrl() {
        return context.SharedPrefs.getString(AIRPORT_URL_KEY, "");
    }

    public void setAppPurchase(boolean appPurchase) {
        // Each setter puts one value and applies it at once; apply updates memory synchronously,
        // so a getter called right after sees the new value, while the disk write finishes in the
        // background.
        context.SharedPrefsEditor.putBoolean(APP_PURCHASE_SHOWN_KEY, appPurchase).apply();
    }

    public void setNoSensorPressureNotify(boolean isShown) {
        context.SharedPrefsEditor.putBoolean(NO_SENSOR_PRESSURE_SHOWN_KEY, isShown).apply();
    }

    public void setPressureUnit(int type) {
        context.SharedPrefsEditor.putInt(PRESSURE_UNIT_KEY, type).apply();
    }

    public void setScreen(boolean keepScreenOn) {
        context.SharedPrefsEditor.putBoolean(SCREEN_SHOWN_KEY, keepScreenOn).apply();
    }

    public void setSelectedType(String selected) {
        context.SharedPrefsEditor.putString(SELECTED_COORDINATE_TYPE_SHOWN_KEY, selected).apply();
    }

    public void setUnit(String unit) {
        context.SharedPrefsEditor.putString(UNIT_SHOWN_KEY, unit).apply();
    }
}
