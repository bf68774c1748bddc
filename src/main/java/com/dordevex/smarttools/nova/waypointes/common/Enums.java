/*
 * Defines LiveDataMsg, the message kinds that dialogs pass to the main activity's scheduleTask
 * along with an optional payload; the activity decides how each kind is handled.
 */
package com.dordevex.smarttools.nova.waypointes.common;

public class Enums {

    public enum LiveDataMsg {
        ShowToastMsg,
        Share,
        AddMark,
        PinCurrentLocation,
        PinUseMap,
        SetLongClickPin,
        UpdateUnits,
        UpdatePinColor,
        UpdateLocationFormat,
        UpdateWayPoints,
        NavigatePin,
        NavigateRadioBtn,
        EditDelete,
        Rename,
        UpdatePinLocation,
        UpdateScreenTimeOut,
        IntroFinished,
        NextPage,
        PreviousPage,
        ShowInterstitialAd,
        EnableGps,
        GoToMyLocation,
        RemoveAds,
        BillingDone,
        ShowProgress,
        DismissProgress,
        Undefined,

    }
}
