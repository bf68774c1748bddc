package com.dordevex.smarttools.nova.speedometer.weather;

import java.util.Date;

/**
 * One weather answer as the server gives it: temperatures in °F, wind in mph, visibility in miles.
 */
public class WeatherInfo {
    /**
     * Empty when the answer has no location object.
     */
    public String locationCity;
    /**
     * Taken from the observation's pubDate through SmAppManager.timestamp2date.
     */
    public Date updatedDate;
    public String conditionText;
    public String conditionTemp;
    public String forecastLow;
    public String forecastHigh;
    public String windSpeed;
    public String windDirection;
    public String atmosphereVisibility;
    public String astronomySunrise;
    public String astronomySunset;
}
