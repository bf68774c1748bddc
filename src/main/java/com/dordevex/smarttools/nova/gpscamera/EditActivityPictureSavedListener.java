/*
 * Bridges GPUImageView's picture-saved callback to the edit activity, passing along the saved
 * bitmap together with a path captured when this listener was built.
 */
package com.dordevex.smarttools.nova.gpscamera;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public final class EditActivityPictureSavedListener implements GPUImageView.OnPictureSavedListener {
    public final EditActivity activity;
    /**
     * Fixed at construction, before the save finishes, and handed back unchanged with the bitmap.
     */
    public final String path;

    public EditActivityPictureSavedListener(EditActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onPictureSaved(Bitmap v) {
        activity._lambda$null$1$EditActivity(path, v);
    }
}
