package com.dordevex.smarttools.nova.gpscamera;

import android.view.View;

/**
 * Click handler that closes the gallery screen by calling finish on its activity directly, rather
 * than going through the activity's back handling.
 */
public final class GalleryActivityCreateClickListener implements View.OnClickListener {
    public final GalleryActivity activity;

    public GalleryActivityCreateClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
