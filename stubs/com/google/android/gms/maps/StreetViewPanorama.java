// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// there is no imagery here, so, as the real service answers for a place without a panorama,
// setPosition reports no panorama location (null); it posts the change and camera listeners to
// the main thread.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0.0f, 0.0f, 0.0f);
    private OnStreetViewPanoramaChangeListener changeListener;
    private OnStreetViewPanoramaCameraChangeListener cameraChangeListener;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        handler.post(() -> {
            if (changeListener != null) {
                changeListener.onStreetViewPanoramaChange(null);
            }
            if (cameraChangeListener != null) {
                cameraChangeListener.onStreetViewPanoramaCameraChange(camera);
            }
        });
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    public void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    public interface OnStreetViewPanoramaCameraChangeListener {
        void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera);
    }
}
