/*
 * Runnable that carries a bitmap to one method of the edit activity's save task, so the call can
 * be posted and run later by whatever runs it.
 */
package com.dordevex.smarttools.nova.gpscamera;

import android.graphics.Bitmap;

public final class EditActivitySaveTaskSaveImageRunnable implements Runnable {
    public final EditActivity.SaveTask saveTask;
    public final Bitmap bitmap;

    public EditActivitySaveTaskSaveImageRunnable(EditActivity.SaveTask saveTask, Bitmap bitmap) {
        this.saveTask = saveTask;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        saveTask._lambda$saveImage$0$EditActivity$SaveTask(bitmap);
    }
}
