// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// told when a map view's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
