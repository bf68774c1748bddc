// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// told when a panorama view's StreetViewPanorama is ready.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
