/*
 * Declares LiveDataMsg, the message kinds handed with a payload to the activity's scheduleTask.
 * CommonUtility sends RenameDone with the renamed PinsInfo after a library rename. Several kinds
 * come in groups, a request such as GetAddress paired with per-source Done results.
 */
package com.dordevex.smarttools.nova.streetview.common;

public class Enums {
    public enum LiveDataMsg {
        ShowToastMsg,
        BillingDone,
        GetWeather,
        GetWeatherGPSInfoDone,
        GetWeatherCrossPointDone,
        GetWeatherDroppedPinDone,
        GetWeatherYourLocationDone,
        Share,
        SMS,
        UpdateUnits,
        TellFriend,
        GetAddress,
        GetAddressDualMapDone,
        GetAddressCrossPointDone,
        GetAddressYourLocationDone,
        GetAddressDroppedPinDone,
        GetAltitude,
        GetAltitudeCrossPointDone,
        GetAltitudeDroppedPinDone,
        RemovePinsFromMap,
        Delete,
        Rename,
        RenameDone,
        PrepareNavigate,
        Navigate,
        ShowProgress,
        DismissProgress,
        RemoveAds,
        Undefined
    }
}
