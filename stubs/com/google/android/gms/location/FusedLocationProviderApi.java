// Stand-in for Google Play services' FusedLocationProviderApi (a device service that is not here):
// each update request registers a platform LocationManager listener (the request's provider, its
// interval and smallest displacement, on the main looper) that hands each fix to the gms listener;
// the last location is the manager's last known fix, GPS else network.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The client's connection is never checked here; Play services throws IllegalStateException on
     * an unconnected client.
     */
    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        android.location.LocationListener previous = registered.remove(listener);
        if (previous != null) {
            manager.removeUpdates(previous);
        }
        android.location.LocationListener platformListener = listener::onLocationChanged;
        // The fastest interval is ignored here; Play services caps delivery at it.
        manager.requestLocationUpdates(request.getProvider(), request.getInterval(), request.getSmallestDisplacement(),
                platformListener, Looper.getMainLooper());
        registered.put(listener, platformListener);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = registered.remove(listener);
        if (platformListener != null) {
            manager(client).removeUpdates(platformListener);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
