// Stand-in for Google Maps' LatLng (the map SDK is not here), minimal so that the Places stand-in
// compiles; the full maps stand-in (branch stubs-maps) replaces this file.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
