// Stand-in for Google Play services' ConnectionResult (a device service that is not here): the
// error code that GoogleApiClient hands to OnConnectionFailedListener.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
