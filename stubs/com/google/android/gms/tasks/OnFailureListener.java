// Stand-in for Google Play services' OnFailureListener (a device service that is not here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
