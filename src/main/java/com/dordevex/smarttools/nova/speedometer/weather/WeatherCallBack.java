package com.dordevex.smarttools.nova.speedometer.weather;

/**
 * Told on the main thread of each weather answer, or of a lookup that failed (with the last answer,
 * or null, and whether the next fix will try again).
 */
public interface WeatherCallBack {
    /**
     * Also called with the last answer again when updateWeather gets a null location.
     */
    void weatherUpdated(WeatherInfo weatherInfo);

    void updateFailed(WeatherInfo weatherInfo, boolean retrying);
}
