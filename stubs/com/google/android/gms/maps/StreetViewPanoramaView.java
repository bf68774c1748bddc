// Stand-in for the Google Maps SDK (a renderer backed by Google's map service that does not run here):
// a plain FrameLayout that holds a StreetViewPanorama; getStreetViewPanoramaAsync posts
// onStreetViewPanoramaReady to the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StreetViewPanoramaView extends FrameLayout {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    public StreetViewPanoramaView(Context context) {
        super(context);
    }

    public StreetViewPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the SDK's view needs this forwarded to set up the panorama.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onStreetViewPanoramaReady(panorama));
    }
}
