// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// camera changes; newLatLngBounds fits the box into the given size with Web Mercator (256 px tiles
// times the screen density).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Usable before any map exists; Play services throws NullPointerException until the maps library
 * is initialized.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1.0f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1.0f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((current, density) -> new CameraPosition.Builder(current).zoom(current.zoom + amount).build());
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, density) -> new CameraPosition.Builder(current).zoom(zoom).build());
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, density) -> new CameraPosition.Builder(current).target(latLng).build());
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, density) -> new CameraPosition.Builder(current).target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, density) -> cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((current, density) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) {
                east += 1.0;
            }
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double tile = Projection.TILE_SIZE * density;
            // the zoom at which the box's larger side just fills the room left inside the padding
            double zoom = Math.log(Math.min((width - 2.0 * padding) / ((east - west) * tile),
                    (height - 2.0 * padding) / ((south - north) * tile))) / Math.log(2.0);
            if (Double.isNaN(zoom)) {
                zoom = Double.NEGATIVE_INFINITY;
            }
            return new CameraPosition((Projection.fromWorld((west + east) / 2.0, (north + south) / 2.0)), (float) zoom, 0.0f, 0.0f);
        });
    }
}
