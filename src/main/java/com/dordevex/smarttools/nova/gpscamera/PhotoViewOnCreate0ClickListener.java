package com.dordevex.smarttools.nova.gpscamera;

import android.view.View;

/**
 * Click handler that makes a click act like the Back key on the photo viewer, by calling the
 * activity's onBackPressed.
 */
public final class PhotoViewOnCreate0ClickListener implements View.OnClickListener {
    public final PhotoViewActivity activity;

    public PhotoViewOnCreate0ClickListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
