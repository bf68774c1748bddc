// Stand-in for Google Play services' Result (a device service that is not here): an answer that
// carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
