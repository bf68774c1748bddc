package com.dordevex.smarttools.nova.gpscamera;

import android.view.View;

/**
 * Long-click handler that forwards the view to the photo viewer and returns that method's result,
 * which tells Android whether the long click was consumed.
 */
public final class PhotoViewOnCreate4LongClickListener implements View.OnLongClickListener {
    public final PhotoViewActivity activity;

    public PhotoViewOnCreate4LongClickListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        return activity._lambda$onCreate$4$PhotoViewActivity(v);
    }
}
