// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// there is nothing to load, so initialize only answers success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        // Always success here; the SDK can return an error code.
        return 0;
    }
}
