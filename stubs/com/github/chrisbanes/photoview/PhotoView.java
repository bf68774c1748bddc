// Stand-in for PhotoView (not served): an ImageView that reports each tap to its
// OnPhotoTapListener with the tap's place relative to the view's size.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private OnPhotoTapListener listener;

    public PhotoView(Context context) {
        super(context);
        setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                // Relative to the view, where PhotoView measures taps on the shown image.
                listener.onPhotoTap(this, event.getX() / Math.max(1, getWidth()), event.getY() / Math.max(1, getHeight()));
            }
            return true;
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.listener = listener;
    }
}
