// Stand-in for Google Play services' CommonStatusCodes (a device service that is not here).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int DEVELOPER_ERROR = 10;
    public static final int ERROR = 13;

    protected CommonStatusCodes() {
    }
}
