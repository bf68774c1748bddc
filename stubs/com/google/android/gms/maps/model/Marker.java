// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// a marker on a GoogleMap that keeps its values; its info window is made by the map's adapter.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;

public final class Marker {
    private final List<Marker> owner;
    private final Consumer<Marker> infoWindow;
    private LatLng position;
    private String title;
    private String snippet;
    private final boolean draggable;
    private final BitmapDescriptor icon;

    // made by GoogleMap.addMarker: owner is the map's marker list, infoWindow builds the window's view
    public Marker(MarkerOptions options, List<Marker> owner, Consumer<Marker> infoWindow) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        this.owner = owner;
        this.infoWindow = infoWindow;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        infoWindow.accept(this);
    }

    // the stand-in draws no window, so there is nothing to hide
    public void hideInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
