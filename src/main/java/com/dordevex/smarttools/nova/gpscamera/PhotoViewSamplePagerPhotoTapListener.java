package com.dordevex.smarttools.nova.gpscamera;

import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

/**
 * Passes the tapped image view and tap coordinates unchanged to the pager adapter's handler.
 */
public final class PhotoViewSamplePagerPhotoTapListener implements OnPhotoTapListener {
    public final PhotoViewActivity.SamplePagerAdapter adapter;

    public PhotoViewSamplePagerPhotoTapListener(PhotoViewActivity.SamplePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onPhotoTap(ImageView v, float x, float y) {
        adapter._lambda$instantiateItem$0$PhotoViewActivity$SamplePagerAdapter(v, x, y);
    }
}
