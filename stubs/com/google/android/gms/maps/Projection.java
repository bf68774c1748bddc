// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// maps screen pixels to LatLng and back with Web Mercator (256 px tiles times the screen density,
// 2^zoom tiles across the world) around the camera's target at the view's centre, turned by the
// camera's bearing; tilt is not drawn, so it does not change the projection.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_SIZE = 256.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        worldSize = TILE_SIZE * density * Math.pow(2.0, camera.zoom);
    }

    // longitude to 0..1 across the world, west to east
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    // latitude to 0..1 down the world, north to south
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        y = Math.max(0.0, Math.min(1.0, y));
        double latitude = Math.toDegrees(2.0 * Math.atan(Math.exp((0.5 - y) * 2.0 * Math.PI)) - Math.PI / 2.0);
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    // world position (0..1) of a screen pixel, x not wrapped
    private double[] world(double screenX, double screenY) {
        double dx = screenX - width / 2.0;
        double dy = screenY - height / 2.0;
        double bearing = Math.toRadians(camera.bearing);
        double wx = dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double wy = dx * Math.sin(bearing) + dy * Math.cos(bearing);
        return new double[] {worldX(camera.target.longitude) + wx / worldSize, worldY(camera.target.latitude) + wy / worldSize};
    }

    public LatLng fromScreenLocation(Point point) {
        double[] world = world(point.x, point.y);
        return fromWorld(world[0], world[1]);
    }

    public Point toScreenLocation(LatLng location) {
        double wx = worldX(location.longitude) - worldX(camera.target.longitude);
        if (wx > 0.5) {
            wx -= 1.0;
        } else if (wx < -0.5) {
            wx += 1.0;
        }
        wx *= worldSize;
        double wy = (worldY(location.latitude) - worldY(camera.target.latitude)) * worldSize;
        double bearing = Math.toRadians(camera.bearing);
        double dx = wx * Math.cos(bearing) + wy * Math.sin(bearing);
        double dy = -wx * Math.sin(bearing) + wy * Math.cos(bearing);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public VisibleRegion getVisibleRegion() {
        double[][] corners = {world(0, height), world(width, height), world(0, 0), world(width, 0)};
        double west = Double.POSITIVE_INFINITY;
        double east = Double.NEGATIVE_INFINITY;
        double north = Double.POSITIVE_INFINITY;
        double south = Double.NEGATIVE_INFINITY;
        for (double[] corner : corners) {
            west = Math.min(west, corner[0]);
            east = Math.max(east, corner[0]);
            north = Math.min(north, corner[1]);
            south = Math.max(south, corner[1]);
        }
        if (east - west >= 1.0) {
            west = 0.0;
            east = 1.0 - 1e-12;
        }
        LatLngBounds bounds = new LatLngBounds(fromWorld(west, south), fromWorld(east, north));
        return new VisibleRegion(fromWorld(corners[0][0], corners[0][1]), fromWorld(corners[1][0], corners[1][1]),
                fromWorld(corners[2][0], corners[2][1]), fromWorld(corners[3][0], corners[3][1]), bounds);
    }
}
