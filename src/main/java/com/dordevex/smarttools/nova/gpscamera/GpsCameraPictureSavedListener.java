package com.dordevex.smarttools.nova.gpscamera;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Bridges GPUImageView's picture-saved callback to the main camera activity, handing over the
 * saved bitmap with a folder path and file name.
 */
public final class GpsCameraPictureSavedListener implements GPUImageView.OnPictureSavedListener {
    public final GpsCameraMainActivity activity;
    /**
     * Both names are fixed at construction, before the save completes, and are passed back
     * unchanged.
     */
    public final String folderPath;
    public final String fileName;

    public GpsCameraPictureSavedListener(GpsCameraMainActivity activity, String folderPath, String fileName) {
        this.activity = activity;
        this.folderPath = folderPath;
        this.fileName = fileName;
    }

    @Override
    public final void onPictureSaved(Bitmap v) {
        activity._lambda$takePicture$5$GpsCameraMainActivity(folderPath, fileName, v);
    }
}
