// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// a link from a panorama to a neighbouring one.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLink {
}
