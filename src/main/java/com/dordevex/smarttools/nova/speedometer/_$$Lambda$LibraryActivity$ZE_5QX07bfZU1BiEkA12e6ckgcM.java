/*
 * Click listener that passes every click, with its View, to the held LibraryActivity's goBack
 * method and adds nothing else.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.view.View;

public final class _$$Lambda$LibraryActivity$ZE_5QX07bfZU1BiEkA12e6ckgcM implements View.OnClickListener {
    public final LibraryActivity activity;

    public _$$Lambda$LibraryActivity$ZE_5QX07bfZU1BiEkA12e6ckgcM(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.goBack(view);
    }
}
