// Stand-in for Google Play services' location LocationListener (a device service that is not here):
// receives each fix of the platform LocationManager that FusedLocationApi registers for it.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
