// Stand-in for Google Play services' Task (a device service that is not here): an answer worked
// out on the platform, a result or an exception, handed to the listeners on the main thread; an
// activity's listener is skipped once that activity is destroyed.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final Handler handler = new Handler(Looper.getMainLooper());

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (exception == null) {
            post(activity, () -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            post(activity, () -> listener.onFailure(exception));
        }
        return this;
    }

    private void post(Activity activity, Runnable call) {
        handler.post(() -> {
            // Skips only a destroyed activity; Play services drops the listener once the activity
            // stops.
            if (!activity.isDestroyed()) {
                call.run();
            }
        });
    }
}
