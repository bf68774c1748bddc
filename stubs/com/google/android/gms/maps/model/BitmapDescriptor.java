// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// a marker icon that keeps its source (a bitmap or a default marker's hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
