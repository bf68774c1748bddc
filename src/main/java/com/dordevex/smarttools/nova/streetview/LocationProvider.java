/*
 * Wraps LocationManager. When fine-location permission is granted, start delivers the fresher of
 * the GPS and network last-known fixes, then subscribes to GPS updates. Each non-null location is
 * passed on to the single registered listener. Without permission start does nothing, and any
 * exception inside it is swallowed.
 */
package com.dordevex.smarttools.nova.streetview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public class LocationProvider implements LocationListener {

    private LocationProviderListener locationProviderListener;
    private LocationManager locationManager;
    private Context context;

    public LocationProvider(Context context) {
        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        // start can pass a null last-known fix, which is dropped here.
        if (location == null)
            return;

        if (locationProviderListener != null) {
            locationProviderListener.onUpdateLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public void setListener(LocationProviderListener locationProviderListener) {
        this.locationProviderListener = locationProviderListener;
    }

    public void start() {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                long GPSLocationTime = 0;
                if (null != gpsLocation) {
                    GPSLocationTime = gpsLocation.getTime();
                }

                long NetLocationTime = 0;
                if (null != networkLocation) {
                    NetLocationTime = networkLocation.getTime();
                }

                // GPS wins only when strictly newer; ties, including both fixes being absent (time
                // 0), go to the network fix, which may be null and is then ignored.
                if (0 < GPSLocationTime - NetLocationTime) {
                    onLocationChanged(gpsLocation);
                } else {
                    onLocationChanged(networkLocation);
                }
                // Updates at most every 3000 ms, with no minimum distance.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, this);
            }
        } catch (Exception e) {

        }
    }

    public void stop() {
        // start() leaves the manager unset when location permission is missing
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Receives each non-null location from onLocationChanged.
     */
    public interface LocationProviderListener {
        public void onUpdateLocation(Location location);
    }

}
