/*
 * Forwards each click on the view it is attached to, together with the clicked view, to
 * handleSecondClick of the fragment given at construction.
 */
package com.dordevex.smarttools.nova.gpslocations;

import android.view.View;

public final class GlMapFragmentSecondClickListener
        implements
        View.OnClickListener {

    public final GlMapFragment fragment;

    public GlMapFragmentSecondClickListener(GlMapFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        this.fragment.handleSecondClick(view);
    }
}
