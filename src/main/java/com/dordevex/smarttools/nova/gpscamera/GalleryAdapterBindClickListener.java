package com.dordevex.smarttools.nova.gpscamera;

import android.view.View;

/**
 * Click handler that hands the clicked view to one method of the gallery adapter; the adapter
 * reference is fixed when the handler is built.
 */
public final class GalleryAdapterBindClickListener implements View.OnClickListener {
    public final GalleryActivity.GalleryAdapter adapter;

    public GalleryAdapterBindClickListener(GalleryActivity.GalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        adapter._lambda$onBindViewHolder$0$GalleryActivity$GalleryAdapter(v);
    }
}
