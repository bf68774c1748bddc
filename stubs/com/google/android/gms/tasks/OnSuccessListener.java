// Stand-in for Google Play services' OnSuccessListener (a device service that is not here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
