// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// a map that draws nothing and keeps what is set on it: camera, map type, markers, lines, settings
// and listeners. A camera change is applied at once; its move and idle listeners are posted to the
// main thread. Taps, long presses and drags on the view reach the click, marker and camera listeners
// through the Projection. The my-location layer reads the platform LocationManager (GPS, else network).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final GestureDetector gestures;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Marker dragged;
    private boolean panning;

    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final LocationListener myLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(View view) {
        this.view = view;
        gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                pan(distanceX, distanceY);
                return true;
            }
        }, handler);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void animateCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera, density());
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)),
                Math.max(0.0f, Math.min(90.0f, next.tilt)), ((next.bearing % 360.0f) + 360.0f) % 360.0f);
        // The listeners fire once, after the camera has already jumped; Play services animates and
        // calls onCameraMove repeatedly on the way.
        handler.post(() -> {
            cameraMoved();
            cameraIdle();
        });
    }

    private void cameraMoved() {
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled && !myLocationEnabled) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // A missing permission is swallowed per provider here; Play services'
                // setMyLocationEnabled(true) throws SecurityException without a location
                // permission.
                try {
                    manager.requestLocationUpdates(provider, 0L, 0.0f, myLocationListener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: that source gives no fixes
                }
            }
        } else if (!enabled && myLocationEnabled) {
            manager.removeUpdates(myLocationListener);
        }
        myLocationEnabled = enabled;
    }

    @Deprecated
    public final Location getMyLocation() {
        // This gives null while the layer is off; Play services throws IllegalStateException then.
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, this::makeInfoWindow);
        markers.add(marker);
        return marker;
    }

    // the window is only made, not drawn: the contents are asked for when the adapter gives no window
    private void makeInfoWindow(Marker marker) {
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
    }

    public final void snapshot(final SnapshotReadyCallback callback) {
        // The bitmap holds only the view's own drawing, since nothing renders map tiles; Play
        // services captures the rendered map.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    @Deprecated
    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    @Deprecated
    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    // touches on the map's view
    boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragged != null && action == MotionEvent.ACTION_MOVE) {
            dragged.setPosition(pointAt(event));
            if (markerDragListener != null) {
                markerDragListener.onMarkerDrag(dragged);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragged != null && markerDragListener != null) {
                markerDragListener.onMarkerDragEnd(dragged);
            }
            dragged = null;
            if (panning) {
                panning = false;
                handler.post(this::cameraIdle);
            }
        }
        return true;
    }

    private LatLng pointAt(MotionEvent event) {
        return getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY()));
    }

    // the topmost marker whose pin (48 dp square standing on its position) holds the touch
    private Marker markerAt(MotionEvent event) {
        Projection projection = getProjection();
        float half = 24.0f * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Point point = projection.toScreenLocation(markers.get(i).getPosition());
            if (Math.abs(event.getX() - point.x) <= half && event.getY() <= point.y && event.getY() >= point.y - 2 * half) {
                return markers.get(i);
            }
        }
        return null;
    }

    private void tap(MotionEvent event) {
        Marker marker = markerAt(event);
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(pointAt(event));
        }
    }

    private void longPress(MotionEvent event) {
        Marker marker = markerAt(event);
        if (marker != null && marker.isDraggable()) {
            dragged = marker;
            if (markerDragListener != null) {
                markerDragListener.onMarkerDragStart(marker);
            }
        } else if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(pointAt(event));
        }
    }

    private void pan(float distanceX, float distanceY) {
        if (dragged != null) {
            return;
        }
        panning = true;
        Point center = new Point((int) (view.getWidth() / 2.0f + distanceX), (int) (view.getHeight() / 2.0f + distanceY));
        camera = new CameraPosition.Builder(camera).target(getProjection().fromScreenLocation(center)).build();
        cameraMoved();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /**
     * No setter takes this listener or the cancel listener below, so neither is ever called; Play
     * services has setOnCameraMoveStartedListener and setOnCameraMoveCanceledListener.
     */
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    @Deprecated
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
