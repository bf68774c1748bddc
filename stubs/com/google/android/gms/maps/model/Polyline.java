// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// a line on a GoogleMap that keeps its points and style.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;
    private final boolean visible;

    // made by GoogleMap.addPolyline: owner is the map's line list
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        geodesic = options.isGeodesic();
        visible = options.isVisible();
    }

    public void remove() {
        owner.remove(this);
    }
}
