package com.dordevex.smarttools.nova.barometer.model;

/**
 * Holds the message kinds as a nested enum.
 */
public class Enums {
    /**
     * Handlers switch on these constants, and a kind with no case falls through to their default
     * branch.
     */
    public enum LiveDataMsg {
        ShowToastMsg,
        Share,
        SMS,
        UpdateUnits,
        UpdatePressureUnit,
        UpdateScreenStatus,
        CoordinateSelected,
        GetWeather,
        GetWhetherDone,
        GetAirportWeather,
        GetAirportWeatherDone,
        ShowProgress,
        DismissProgress,
        RemoveAds,
        BillingDone
    }
}
