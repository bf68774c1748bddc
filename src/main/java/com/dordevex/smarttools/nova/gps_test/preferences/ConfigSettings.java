package com.dordevex.smarttools.nova.gps_test.preferences;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;

/**
 * Used for sharedPreferences variables.
 */
public class ConfigSettings {
    //region Private Fields
    private final GpsStatusMainActivity context;
    /**
     * These strings are the stored preference keys; renaming one orphans values already saved
     * under the old name.
     */
    private final String GPS_SHOWN_KEY = "gps_shown";
    /**
     * The GLONAS spelling is part of the stored key; changing it would orphan the value saved
     * under this name.
     */
    private final String GLONAS_SHOWN_KEY = "glonas_shown";
    private final String GALILEO_SHOWN_KEY = "galileo_shown";
    private final String BEIDOU_SHOWN_KEY = "beidou_shown";
    private final String QZSS_SHOWN_KEY = "qzss_shown";
    private final String SBAS_SHOWN_KEY = "sbas_shown";
    private final String IRNSS_SHOWN_KEY = "irnss_shown";
    private final String UNKNOWN_SHOWN_KEY = "unknown_shown";
    private final String KEEPSCREENON_SHOWN_KEY = "keep_screen_on_shown";
    private final String CALIBRATION_SHOWN_KEY = "calibration_shown";
    private final String COORD_RADIO_BTN_ONE_SHOWN_KEY = "coord_radio_btn_one_shown";
    private final String COORD_RADIO_BTN_TWO_SHOWN_KEY = "coord_radio_btn_two_shown";
    private final String COORD_RADIO_BTN_THREE_SHOWN_KEY = "coord_radio_btn_three_shown";
    private final String COORD_RADIO_BTN_FOUR_SHOWN_KEY = "coord_radio_btn_four_shown";
    private final String COORD_RADIO_BTN_FIVE_SHOWN_KEY = "coord_radio_btn_five_shown";
    private final String COORD_RADIO_BTN_SIX_SHOWN_KEY = "coord_radio_btn_six_shown";
    private final String COORD_RADIO_BTN_SEVEN_SHOWN_KEY = "coord_radio_btn_seven_shown";
    private final String UNIT_SHOWN_KEY = "unit_shown";
    private final String NORTH_SHOWN_KEY = "north_shown";
    private final String WEATHER_URL_KEY = "weather_url";
    //endregion

    //region Constructors
    public ConfigSettings(GpsStatusMainActivity context) {
        // Holds no preferences of its own: every getter reads the activity's SharedPrefs and every
        // setter writes its SharedPrefsEditor, so this object needs that activity for as long as
        // it is used.
        this.context = context;
    }
    //endregion

    //region Getters
    public boolean getGPS() {
        // Every shown flag defaults to true, so on a fresh install all constellations are shown
        // until the user turns one off.
        return context.SharedPrefs.getBoolean(GPS_SHOWN_KEY, true);
    }

    public boolean getGLONAS() {
        return context.SharedPrefs.getBoolean(GLONAS_SHOWN_KEY, true);
    }

    public boolean getGALILEO() {
        return context.SharedPrefs.getBoolean(GALILEO_SHOWN_KEY, true);
    }

    public boolean getBEIDOU() {
        return context.SharedPrefs.getBoolean(BEIDOU_SHOWN_KEY, true);
    }

    public boolean getQZSS() {
        return context.SharedPrefs.getBoolean(QZSS_SHOWN_KEY, true);
    }

    public boolean getSBAS() {
        return context.SharedPrefs.getBoolean(SBAS_SHOWN_KEY, true);
    }

    public boolean getIRNSS() {
        return context.SharedPrefs.getBoolean(IRNSS_SHOWN_KEY, true);
    }

    public boolean getUNKNOWN() {
        return context.SharedPrefs.getBoolean(UNKNOWN_SHOWN_KEY, true);
    }

    /**
     * Defaults to true like the constellation flags, so the screen stays on until this is turned
     * off.
     */
    public boolean getKEEPSCREENON() {
        return context.SharedPrefs.getBoolean(KEEPSCREENON_SHOWN_KEY, true);
    }

    /**
     * Defaults to true, so the calibration option is shown until it is turned off.
     */
    public boolean getCalibration() {
        return context.SharedPrefs.getBoolean(CALIBRATION_SHOWN_KEY, true);
    }

    /**
     * The seven coordinate radio button flags are stored and defaulted independently, each to
     * true; nothing here keeps just one of them set.
     */
    public boolean getCoordRadioBtnOne() {
        return context.SharedPrefs.getBoolean(COORD_RADIO_BTN_ONE_SHOWN_KEY, true);
    }

    public boolean getCoordRadioBtnTwo() {
        return context.SharedPrefs.getBoolean(COORD_RADIO_BTN_TWO_SHOWN_KEY, true);
    }

    public boolean getCoordRadioBtnThree() {
        return context.SharedPrefs.getBoolean(COORD_RADIO_BTN_THREE_SHOWN_KEY, true);
    }

    public boolean getCoordRadioBtnFour() {
        return context.SharedPrefs.getBoolean(COORD_RADIO_BTN_FOUR_SHOWN_KEY, true);
    }

    public boolean getCoordRadioBtnFive() {
        return context.SharedPrefs.getBoolean(COORD_RADIO_BTN_FIVE_SHOWN_KEY, true);
    }

    public boolean getCoordRadioBtnSix() {
        return context.SharedPrefs.getBoolean(COORD_RADIO_BTN_SIX_SHOWN_KEY, true);
    }

    public boolean getCoordRadioBtnSeven() {
        return context.SharedPrefs.getBoolean(COORD_RADIO_BTN_SEVEN_SHOWN_KEY, true);
    }

    public String getUnit() {
        // The default is read from resources on every call, so it follows the current locale; a
        // stored value comes back exactly as it was saved.
        return context.SharedPrefs.getString(UNIT_SHOWN_KEY, context.getResources().getString(R.string.imperial));
    }

    public String getNorth() {
        // Same rule as getUnit: the default is the localized resource text, and a stored value is
        // returned unchanged.
        return context.SharedPrefs.getString(NORTH_SHOWN_KEY, context.getResources().getString(R.string.magneticNorth));
    }

    /** Base URL of the weather service that GetWhether asks for the pressure. */
    public String getWeatherUrl() {
        return context.SharedPrefs.getString(WEATHER_URL_KEY, context.getResources().getString(R.string.gs_weather_url));
    }
    //endregion

    //region Setters
    public void setGPS(boolean value) {
        // apply() queues the disk write and returns without waiting for it.
        context.SharedPrefsEditor.putBoolean(GPS_SHOWN_KEY, value).apply();
    }

    public void setGLONAS(boolean value) {
        context.SharedPrefsEditor.putBoolean(GLONAS_SHOWN_KEY, value).apply();
    }

    public void setGALILEO(boolean value) {
        context.SharedPrefsEditor.putBoolean(GALILEO_SHOWN_KEY, value).apply();
    }

    public void setBEIDOU(boolean value) {
        context.SharedPrefsEditor.putBoolean(BEIDOU_SHOWN_KEY, value).apply();
    }

    public void setQZSS(boolean value) {
        context.SharedPrefsEditor.putBoolean(QZSS_SHOWN_KEY, value).apply();
    }

    public void setSBAS(boolean value) {
        context.SharedPrefsEditor.putBoolean(SBAS_SHOWN_KEY, value).apply();
    }

    public void setIRNSS(boolean value) {
        context.SharedPrefsEditor.putBoolean(IRNSS_SHOWN_KEY, value).apply();
    }

    public void setUNKNOWN(boolean value) {
        context.SharedPrefsEditor.putBoolean(UNKNOWN_SHOWN_KEY, value).apply();
    }

    public void setKEEPSCREENON(boolean value) {
        context.SharedPrefsEditor.putBoolean(KEEPSCREENON_SHOWN_KEY, value).apply();
    }

    public void setCalibration(boolean value) {
        context.SharedPrefsEditor.putBoolean(CALIBRATION_SHOWN_KEY, value).apply();
    }

    public void setCoordRadioBtnOne(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORD_RADIO_BTN_ONE_SHOWN_KEY, value).apply();
    }

    public void setCoordRadioBtnTwo(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORD_RADIO_BTN_TWO_SHOWN_KEY, value).apply();
    }

    public void setCoordRadioBtnThree(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORD_RADIO_BTN_THREE_SHOWN_KEY, value).apply();
    }

    public void setCoordRadioBtnFour(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORD_RADIO_BTN_FOUR_SHOWN_KEY, value).apply();
    }

    public void setCoordRadioBtnFive(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORD_RADIO_BTN_FIVE_SHOWN_KEY, value).apply();
    }

    public void setCoordRadioBtnSix(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORD_RADIO_BTN_SIX_SHOWN_KEY, value).apply();
    }

    public void setCoordRadioBtnSeven(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORD_RADIO_BTN_SEVEN_SHOWN_KEY, value).apply();
    }

    /**
     * The string is stored as given, so getUnit returns whatever text was passed here.
     */
    public void setUnit(String unit) {
        context.SharedPrefsEditor.putString(UNIT_SHOWN_KEY, unit).apply();
    }

    public void setNorth(String north) {
        context.SharedPrefsEditor.putString(NORTH_SHOWN_KEY, north).apply();
    }
    //endregion
}
