/*
 * Holds the LiveDataMsg enum, whose constants name message kinds such as save, copy, share,
 * permission, GPS and location-update events, plus an Undefined value.
 */
package com.dordevex.smarttools.nova.gps_test.common;

public class Enums {

    public enum LiveDataMsg {
        Save,
        LocationService,
        UpdateSatelDialogSatelInfo,
        UpdateSatelDialogDopInfo,
        UpdateSatelDialogDeclinAccurInfo,
        PermissionGranted,
        GPSDisabled,
        UpdateLocationInfo,
        GetWhether,
        GetWhetherDone,
        Copy,
        PrepareShare,
        Share,
        ShowToastMsg,
        Undefined
    }

}
