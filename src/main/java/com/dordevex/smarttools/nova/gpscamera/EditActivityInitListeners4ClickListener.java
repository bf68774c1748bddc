/*
 * Click handler that hands each click and its view to one method of the edit activity, which holds
 * all the logic.
 */
package com.dordevex.smarttools.nova.gpscamera;

import android.view.View;

public final class EditActivityInitListeners4ClickListener implements View.OnClickListener {
    public final EditActivity activity;

    public EditActivityInitListeners4ClickListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity._lambda$initListeners$4$EditActivity(v);
    }
}
