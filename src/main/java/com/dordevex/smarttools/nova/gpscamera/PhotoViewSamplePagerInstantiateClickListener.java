package com.dordevex.smarttools.nova.gpscamera;

import android.view.View;

/**
 * Click handler that forwards clicks and the clicked view to a method of the photo viewer's pager
 * adapter; the adapter reference is fixed at construction.
 */
public final class PhotoViewSamplePagerInstantiateClickListener implements View.OnClickListener {
    public final PhotoViewActivity.SamplePagerAdapter adapter;

    public PhotoViewSamplePagerInstantiateClickListener(PhotoViewActivity.SamplePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        adapter._lambda$instantiateItem$1$PhotoViewActivity$SamplePagerAdapter(v);
    }
}
