/*
 * Click handler that makes any click act like the Back key on the edit screen, by calling the edit
 * activity's onBackPressed.
 */
package com.dordevex.smarttools.nova.gpscamera;

import android.view.View;

public final class EditActivityInitListeners0ClickListener implements View.OnClickListener {
    public final EditActivity activity;

    public EditActivityInitListeners0ClickListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
