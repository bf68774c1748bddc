// Stand-in for Google Play services' SettingsApi (a device service that is not here): the settings
// check, answered from the platform LocationManager: SUCCESS when every request's provider is
// enabled, else RESOLUTION_REQUIRED with the location source settings screen as its resolution.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<>(new LocationSettingsResult(check(client.getContext(), request)));
    }

    static Status check(Context context, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (manager == null || !manager.isProviderEnabled(locationRequest.getProvider())) {
                return new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied",
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
        return Status.RESULT_SUCCESS;
    }
}
