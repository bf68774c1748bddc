// Stand-in for Google Play services' LocationSettingsResponse (a device service that is not here):
// the answer of a settings check through SettingsClient that passed.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
