// Stand-in for Google Play services' ResultCallback (a device service that is not here): receives a
// PendingResult's answer on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
