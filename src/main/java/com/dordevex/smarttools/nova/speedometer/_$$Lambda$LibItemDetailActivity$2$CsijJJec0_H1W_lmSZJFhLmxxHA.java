/*
 * Forwards each Bitmap delivered by a GoogleMap snapshot callback directly to a method on the held
 * LibItemDetailActivity$2 listener; it keeps no other state or logic.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class _$$Lambda$LibItemDetailActivity$2$CsijJJec0_H1W_lmSZJFhLmxxHA implements GoogleMap.SnapshotReadyCallback {
    public final LibItemDetailActivity$2 listener;

    public _$$Lambda$LibItemDetailActivity$2$CsijJJec0_H1W_lmSZJFhLmxxHA(LibItemDetailActivity$2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onSnapshotReady(Bitmap bitmap) {
        this.listener._lambda$onClick$0$LibItemDetailActivity$2(bitmap);
    }
}
