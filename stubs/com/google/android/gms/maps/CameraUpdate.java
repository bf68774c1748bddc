// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// a change of the camera, applied to the current position by GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
