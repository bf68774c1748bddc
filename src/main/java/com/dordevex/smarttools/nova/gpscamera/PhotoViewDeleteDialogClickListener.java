package com.dordevex.smarttools.nova.gpscamera;

import android.content.DialogInterface;

/**
 * Dialog button handler that passes the dialog and the which code of the pressed button to one
 * method of the photo view activity.
 */
public final class PhotoViewDeleteDialogClickListener implements DialogInterface.OnClickListener {
    public final PhotoViewActivity activity;

    public PhotoViewDeleteDialogClickListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity._lambda$delete$5$PhotoViewActivity(dialog, which);
    }
}
