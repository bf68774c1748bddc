// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// where a panorama stands, with its links to neighbouring panoramas; the stand-in has no imagery,
// so none is ever made.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    public StreetViewPanoramaLink[] links;
}
