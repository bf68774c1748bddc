package com.dordevex.smarttools.nova.gpscamera;

import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

/**
 * Shows or hides the viewer's bars on each tap on the photo, through the pager adapter.
 */
public final class PhotoViewSamplePagerPhotoTapListener implements OnPhotoTapListener {
    public final PhotoViewActivity.SamplePagerAdapter adapter;

    public PhotoViewSamplePagerPhotoTapListener(PhotoViewActivity.SamplePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onPhotoTap(ImageView v, float x, float y) {
        adapter.toggleViewVisible();
    }
}
