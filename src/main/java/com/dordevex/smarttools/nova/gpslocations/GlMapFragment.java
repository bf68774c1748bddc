/*
 * Shows a map screen that reports where the camera is centred and where the device is, and lets
 * the user share, search and switch map views. Location and network providers feed the device fix
 * into currentLocation, and the first fix centres the map once. Each time the camera stops,
 * onCameraIdle reads the centre into targetLocation and fills in the coordinate formats, the scale
 * distance and a reverse-geocoded address from a background task. onResume and onPause start and
 * stop the compass, a one-second clock and the location updates as a pair. Most actions need mMap,
 * which only onMapReady sets; until then they ask for the map and return.
 */
package com.dordevex.smarttools.nova.gpslocations;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpslocations.utilities.Compass;
import com.dordevex.smarttools.nova.gpslocations.utilities.CoordinateConverter;
import com.dordevex.smarttools.nova.gpslocations.utilities.UnitConverter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GlMapFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener {

    /**
     * Used as the request code for the place search and also for the location permission request;
     * onRequestPermissionsResult does not check the code.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 777;
    /**
     * Gets the UTC time zone and its pattern in onResume, so it shows GMT only after the first
     * resume.
     */
    private final SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
    private final SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE", Locale.US);

    private ImageButton btnArrow;
    private ImageView btn3D;
    private View dot1, dot2;
    /**
     * Set to false when the permission is denied; the next requestLocationUpdates call only resets
     * it and returns, so the resume that follows a denial does not prompt again at once.
     */
    private boolean locationPermisiionAllowed = true;
    private GoogleMap mMap;
    private TextView localTimeTextView, gmtTimeTextView, dateTextView, azimuthTextView;
    private Compass compass;
    private Handler handler;
    private TextView txtCoord1, txtCoord2, txtCoord3, txtCoord4, txtCoord5, txtCoord6, txtCoord7, txtAlt, txtDistance;
    /**
     * Makes the first non-null fix from either listener centre the map, and no later fix does.
     */
    private boolean isMapCentered = false;
    /**
     * Map camera centre from the last onCameraIdle; it is the point shown in the coordinate fields
     * and sent to the geocoder, not the device location.
     */
    private LatLng targetLocation;
    private ImageView imgTarget;
    private TextView lblAddress;
    private RelativeLayout layAddress;
    private Location currentLocation;
    private Geocoder geocoder;
    private LocationManager locationManager;
    /**
     * Set when a searched place supplies the address, so the next getAddress call skips geocoding
     * once and keeps that address.
     */
    private boolean fromPlace = false;

    /**
     * Sets the scale label to one fifth of the visible map width, measured east to west along the
     * latitude of the view's centre. For example, a visible width of 4000 m gives 800 m and the
     * label "800 m"; 6000 m gives 1200 m, which is over 1000, so kilometres are shown instead.
     */
    private void calcDistance() {
        if (mMap == null) {
            getMap();
            return;
        }

        final VisibleRegion vissibleRegion = mMap.getProjection().getVisibleRegion();
        final double startX = vissibleRegion.latLngBounds.southwest.longitude;
        final double startY = vissibleRegion.latLngBounds.northeast.latitude;
        final double endX = vissibleRegion.latLngBounds.northeast.longitude;
        final double endY = vissibleRegion.latLngBounds.southwest.latitude;
        final Location leftEdge = new Location("left");
        leftEdge.setLatitude(vissibleRegion.latLngBounds.getCenter().latitude);
        leftEdge.setLongitude(startX);

        final Location rightEdge = new Location("right");
        rightEdge.setLatitude(vissibleRegion.latLngBounds.getCenter().latitude);
        rightEdge.setLongitude(endX);

        final float distanceInMeters = leftEdge.distanceTo(rightEdge);
        final float scaleDistance = distanceInMeters / 5.0f;

        // In imperial mode, feet are used whenever the converted mile value is below 1, so the
        // label never reads "0 miles".
        if (!GlAppManager.getInstance().isMetric) {
            double miles = UnitConverter.meterToMiles(scaleDistance);
            int iMiles = (int) miles;
            if (iMiles > 0) {
                txtDistance.setText(String.format("%s miles", stringDistance(miles)));
            } else {
                int feet = (int) UnitConverter.meterToFeet(scaleDistance);
                txtDistance.setText(String.format(Locale.US, "%d ft", feet));
            }
        } else {
            if (scaleDistance <= 1000) {
                txtDistance.setText(String.format(Locale.US, "%d m", (int) scaleDistance));
            } else {
                txtDistance.setText(String.format("%s km", stringDistance(UnitConverter.meterToKm(scaleDistance))));
            }
        }
    }

    /**
     * Stops both listeners registered by requestLocationUpdates. If neither location permission is
     * held it returns without touching locationManager.
     */
    private void cancelLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager.removeUpdates(networkLocationListener);
        locationManager.removeUpdates(gpsLocationListener);
    }

    /**
     * Moves the camera to the device location, at zoom 15 flat or through goto3D when the 3D
     * button is on.
     */
    private void centerMap() {
        if (mMap == null) {
            getMap();
            return;
        }

        try {
            // Falls back to the map's own location layer when no provider fix has arrived. If that
            // is also null, the exception from reading it is caught and printed, and the camera
            // does not move.
            if (currentLocation == null) {
                currentLocation = mMap.getMyLocation();
            }
            final LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            if (btn3D.isSelected()) {
                goto3D(currentLatLng);
            } else {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles the map type NORMAL, HYBRID, SATELLITE, TERRAIN and back to NORMAL. Any other type
     * falls through the switch and stays as it is.
     */
    private void changeMapType() {
        if (mMap == null) {
            getMap();
            return;
        }

        switch (mMap.getMapType()) {
            case GoogleMap.MAP_TYPE_NORMAL:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;

            case GoogleMap.MAP_TYPE_SATELLITE:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;

            case GoogleMap.MAP_TYPE_TERRAIN:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;

            case GoogleMap.MAP_TYPE_HYBRID:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
        }
    }

    /**
     * Opens the full-screen place search and requests every Place field. The result comes back in
     * onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    private void clickSearch() {
        try {
            // Set the fields to specify which types of place data to return.
            List<Place.Field> fields = new ArrayList<>(Arrays.asList(Place.Field.values()));

            // Start the autocomplete intent.
            final Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(getActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews(View rootView) {
        localTimeTextView = rootView.findViewById(R.id.localTimeTextView);
        gmtTimeTextView = rootView.findViewById(R.id.gmtTimeTextView);
        dateTextView = rootView.findViewById(R.id.dateTextView);
        azimuthTextView = rootView.findViewById(R.id.azimuthTextView);
        txtAlt = rootView.findViewById(R.id.txtAlt);
        txtDistance = rootView.findViewById(R.id.txtDistance);
        layAddress = rootView.findViewById(R.id.layAddress);
        lblAddress = rootView.findViewById(R.id.lblAddress);
        btnArrow = rootView.findViewById(R.id.btnArrow);
        dot1 = rootView.findViewById(R.id.dot1);
        dot2 = rootView.findViewById(R.id.dot2);
        // The first page is shown at start, so its indicator dot starts selected.
        dot1.setSelected(true);
        imgTarget = rootView.findViewById(R.id.imgTarget);
        btn3D = rootView.findViewById(R.id.btn3D);

        txtCoord1 = rootView.findViewById(R.id.txtCoord1);
        txtCoord2 = rootView.findViewById(R.id.txtCoord2);
        txtCoord3 = rootView.findViewById(R.id.txtCoord3);
        txtCoord4 = rootView.findViewById(R.id.txtCoord4);
        txtCoord5 = rootView.findViewById(R.id.txtCoord5);
        txtCoord6 = rootView.findViewById(R.id.txtCoord6);
        txtCoord7 = rootView.findViewById(R.id.txtCoord7);
    }

    /**
     * Starts at most one geocoding task at a time: loadAddress is cleared here and set again only
     * in the task's onPostExecute. Camera stops while a task is running get no lookup of their
     * own.
     */
    private void getAddress() {
        if (fromPlace) {
            fromPlace = false;
            return;
        }

        if (loadAddress) {
            loadAddress = false;
            GetAddressTask task = new GetAddressTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetLocation.latitude, targetLocation.longitude);
        }
    }

    /**
     * Requests the map asynchronously; onMapReady sets mMap later. Callers return straight after
     * this call, so their action is dropped, not retried once the map arrives.
     */
    private void getMap() {
        if (getActivity() != null) {
            ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    /**
     * Always switches to the normal map type, then zooms to 17 with a 67.5 degree tilt. Leaving 3D
     * in toggle3D does not restore the previous type.
     */
    private void goto3D(LatLng latLng) {
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        CameraPosition cameraPosition =
                new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(17)
                        .tilt(67.5f)
                        .build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Wires the two-page info pager, the sliding address panel and all toolbar buttons. Run from
     * onCreateView after findViews, because every view field used here must already be set.
     */
    private void initListeners(View rootView) {
        final WizardPagerAdapter adapter = new WizardPagerAdapter();
        final ViewPager pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit of 2 keeps both pages attached, and WizardPagerAdapter.destroyItem does nothing
        // with them either.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                dot1.setSelected(position == 0);
                dot2.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Runs once, after the first layout pass gives layAddress and btnArrow real widths. It
        // slides the panel left so that only about the arrow's width stays in its original place.
        // For example, a 300 px panel with a 40 px arrow moves 250 px left.
        btnArrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btnArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                layAddress.setX(layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10);
            }
        });

        btnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected means the panel is moved out by the same width minus arrow minus 10
                // offset; deselecting slides it back. Each tap animates for 500 ms from the
                // current x.
                btnArrow.setSelected(!btnArrow.isSelected());
                if (btnArrow.isSelected()) {
                    layAddress.animate().x(layAddress.getX() + layAddress.getWidth() - btnArrow.getWidth() - 10).setDuration(500);
                } else {
                    layAddress.animate().x(layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10).setDuration(500);
                }
            }
        });

        rootView.findViewById(R.id.btnSettings).setOnClickListener(GlMapFragment.this::openSettings);
        // Sends the device location (not the camera centre) as a maps place link through an SMS
        // app. The link uses six-decimal coordinates with a dot separator.
        rootView.findViewById(R.id.smsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (currentLocation == null) {
                        if (mMap == null) {
                            getMap();
                            return;
                        }
                        currentLocation = mMap.getMyLocation();
                    }
                    final String lat = String.format(Locale.US, "%f", currentLocation.getLatitude()).replace(",", ".");
                    final String lng = String.format(Locale.US, "%f", currentLocation.getLongitude()).replace(",", ".");
                    final String message = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lng);
                    final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.putExtra("sms_body", message);
                    // Only a failure to start the SMS activity shows the toast; other failures are
                    // printed and ignored.
                    try {
                        startActivity(sendIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "SMS application not found", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rootView.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepareText shares the camera-centre data shown on screen, unlike the SMS
                // button, which uses the device fix.
                final String message = prepareText();
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share Location"));
            }
        });
        rootView.findViewById(R.id.mapModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMapType();
            }
        });
        rootView.findViewById(R.id.myLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GpsLocationsMainActivity) getActivity()).checkSettingsForLocationServices();
                centerMap();
            }
        });
        rootView.findViewById(R.id.btnZoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMap == null) {
                        getMap();
                        return;
                    }
                    mMap.animateCamera(CameraUpdateFactory.zoomIn());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rootView.findViewById(R.id.btnZoomOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMap == null) {
                        getMap();
                        return;
                    }
                    mMap.animateCamera(CameraUpdateFactory.zoomOut());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rootView.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSearch();
            }
        });
        btn3D.setOnClickListener(GlMapFragment.this::toggle3D);
    }

    /**
     * Builds the share text: the address label, a blank line, then each of the seven coordinate
     * fields under its heading, then a maps link for the camera centre. Any exception is recorded
     * to Crashlytics and the text built so far is returned.
     */
    private String prepareText() {
        String msg = lblAddress.getText() + "\n\n";
        try {
            msg += "Dec Degs\n";
            msg += txtCoord1.getText() + "\n";
            msg += "Dec Degs Micro\n";
            msg += txtCoord2.getText() + "\n";
            msg += "Dec Mins\n";
            msg += txtCoord3.getText() + "\n";
            msg += "Deg Min Secs\n";
            msg += txtCoord4.getText() + "\n";
            msg += "Dec Mins Secs\n";
            msg += txtCoord5.getText() + "\n";
            msg += "UTM\n";
            msg += txtCoord6.getText() + "\n";
            msg += "MGRS,USNG\n";
            msg += txtCoord7.getText() + "\n\n";

            // The link is left out until the map is ready.
            if (mMap != null) {
                final LatLng pos = mMap.getCameraPosition().target;
                final String lat = String.format(Locale.US, "%f", pos.latitude).replace(",", ".");
                final String lng = String.format(Locale.US, "%f", pos.longitude).replace(",", ".");
                final String location = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lng);
                msg += location;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return msg;
    }

    /**
     * Registers network and GPS listeners, each for updates at most every 1000 ms or 1 m of
     * movement, but only for providers enabled right now. It also seeds currentLocation from the
     * last known GPS fix, and then turns on the map's location layer. locationManager must already
     * be set, as onResume does just before calling this.
     */
    private void requestLocationUpdates() {
        if (!locationPermisiionAllowed) {
            locationPermisiionAllowed = true;
            return;
        }

        // Either fine or coarse permission is enough to continue, but only fine is requested. The
        // answer arrives in onRequestPermissionsResult, which calls this method again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Get Location Permission
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            return;
        }
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, networkLocationListener);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, gpsLocationListener);
            }
            // May be null when GPS has no cached fix; centerMap then falls back to the map's own
            // location.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mMap == null) {
            getMap();
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Creates a new Handler on each resume and posts the clock at once; timerRunnable then reposts
     * itself every second until stopTimer removes it.
     */
    private void startTimer() {
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Formats with at most two decimals, rounding up, with no grouping and in the default locale.
     * For example, 1.001 becomes "1.01", and 1234.5 stays "1234.5".
     */
    private String stringDistance(double distance) {
        final NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);
        return nf.format(distance);
    }

    /**
     * Only altitude is shown from a fix; the coordinate fields follow the camera in updateLocation
     * instead. Altitude is shown with one decimal, in metres or converted to feet.
     */
    private void update(Location location) {
        Log.d("NarKira", "update");
        if (location == null) {
            return;
        }

        Log.d("NarKira", location.toString());

        final double altitude = location.getAltitude();

        if (GlAppManager.getInstance().isMetric) {
            txtAlt.setText(String.format(Locale.US, "%.1f m", altitude));
        } else {
            txtAlt.setText(String.format(Locale.US, "%.1f ft", UnitConverter.meterToFeet(altitude)));
        }
    }

    /**
     * Fills the seven coordinate fields for the camera centre, from decimal degrees through UTM
     * and MGRS. The boolean passed with each value marks latitude (true) versus longitude (false).
     */
    private void updateLocation() {
        if (targetLocation == null) {
            return;
        }

        final double lat = targetLocation.latitude;
        final double lng = targetLocation.longitude;

        txtCoord1.setText(String.format("%s   %s", CoordinateConverter.decDegs(lat), CoordinateConverter.decDegs(lng)));
        txtCoord2.setText(String.format("%s   %s", CoordinateConverter.decDegsMicro(lat, true), CoordinateConverter.decDegsMicro(lng, false)));
        txtCoord3.setText(String.format("%s   %s", CoordinateConverter.decMins(lat, true), CoordinateConverter.decMins(lng, false)));
        txtCoord4.setText(String.format("%s  %s", CoordinateConverter.degMinSecs(lat, true), CoordinateConverter.degMinSecs(lng, false)));
        txtCoord5.setText(String.format("%s   %s", CoordinateConverter.decMinSecs(lat, true), CoordinateConverter.decMinSecs(lng, false)));
        txtCoord6.setText(CoordinateConverter.utmFromLatLon(lat, lng));
        txtCoord7.setText(CoordinateConverter.mgrsFromLatLon(lat, lng));
    }

    /**
     * Writes the weekday in upper case directly before the date, and the local and GMT times with
     * their labels. With the 24-hour pattern the local field reads like "LOCAL14:05:09". The
     * patterns are set in onResume.
     */
    private void updateTimes() {
        final Date now = new Date();
        dateTextView.setText(String.format("%s%s", dayOfWeekFormat.format(now).toUpperCase(Locale.US),
                dateFormat.format(now)));
        localTimeTextView.setText(String.format("LOCAL%s", timeFormat.format(now)));
        gmtTimeTextView.setText(String.format("GMT%s", gmtTimeFormat.format(now)));
    }

    /**
     * Counts a network that is still connecting as online. GetAddressTask calls this on its
     * background thread.
     */
    public boolean isOnline() {
        final ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void openSettings(View view) {
        startActivity(new Intent(getActivity(), GlSettingsActivity.class));
    }

    /**
     * Refreshes the clock and reposts itself one second later, so it keeps running until stopTimer
     * removes it from handler.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Stores each network fix as the device location, centres the map on the first one, then shows
     * its altitude. Same steps as gpsLocationListener, so whichever provider reports last wins.
     */
    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            if (currentLocation != null) {
                if (!isMapCentered) {
                    isMapCentered = true;
                    centerMap();
                }
            }
            update(location);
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
    };

    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            if (currentLocation != null) {
                if (!isMapCentered) {
                    isMapCentered = true;
                    centerMap();
                }
            }
            update(location);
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
    };

    /**
     * Gate that lets only one GetAddressTask run; cleared in getAddress and set back in
     * onPostExecute.
     */
    private boolean loadAddress = true;

    /**
     * Before onMapReady has set mMap, the map is requested and nothing is toggled. The target
     * image's selected state mirrors the 3D button.
     */
    public void toggle3D(View view) {
        if (mMap == null) {
            getMap();
            return;
        }
        // The toggle happens before the camera moves, so centerMap reads the new state when
        // choosing 3D or flat.
        btn3D.setSelected(!btn3D.isSelected());
        imgTarget.setSelected(btn3D.isSelected());
        if (btn3D.isSelected()) {
            goto3D(mMap.getCameraPosition().target);
        } else {
            // Leaving 3D goes back to zoom 15 with no tilt at the current centre; the map type
            // stays normal.
            CameraPosition cameraPosition =
                    new CameraPosition.Builder()
                            .target(mMap.getCameraPosition().target)
                            .zoom(15)
                            .tilt(0f)
                            .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled searches or other request codes are ignored. A chosen place sets the address
        // label directly and marks fromPlace before the camera moves, so the camera stop that
        // follows does not overwrite the label with a geocoded address.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            try {
                Place place = Autocomplete.getPlaceFromIntent(data);
                fromPlace = true;
                lblAddress.setText(place.getAddress());
                LatLng latLng = place.getLatLng();
                if (mMap == null) {
                    getMap();
                    return;
                }
                // Keeps the current zoom and only moves the centre.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Main refresh point after any camera movement: reads the new centre, then the address, the
     * coordinate fields and the scale. targetLocation must be set first, because each of the three
     * calls reads it.
     */
    @Override
    public void onCameraIdle() {
        if (mMap == null) {
            getMap();
            return;
        }
        targetLocation = mMap.getCameraPosition().target;
        getAddress();
        updateLocation();
        calcDistance();
    }

    @Override
    public void onCameraMove() {
        Log.d("NarKira", "The camera is moving");
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d("NarKira", "Camera movement canceled.");
    }

    /**
     * Only logs why the camera started moving.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log.d("NarKira", "The user gestured on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d("NarKira", "The user tapped something on the map.");
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Log.d("NarKira", "The app moved the camera.");
        }
    }

    /**
     * Inflates the layout and binds views and listeners before building the compass and geocoder,
     * which need azimuthTextView and the activity. Map setup is requested last, and onMapReady
     * completes it later.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.gl_map_fragment, container, false);

        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViews(rootView);
        initListeners(rootView);

        compass = new Compass(getActivity());
        compass.setAzimuthTextView(azimuthTextView);
        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);

        return rootView;
    }

    /**
     * Registers only the idle listener, so onCameraIdle is the only camera callback here that
     * drives updates. Tilt gestures are off, so tilt comes only from toggle3D and goto3D. The
     * built-in my-location button is hidden in favour of the layout's own button.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(this);

        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);


        // Without either location permission the blue location layer stays off;
        // requestLocationUpdates turns it on once permission is granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);
    }

    /**
     * Undoes what onResume started: the clock, the compass and the location listeners.
     */
    @Override
    public void onPause() {
        stopTimer();
        compass.stop();
        cancelLocationUpdates();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which matches the single fine-location permission
        // asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationPermisiionAllowed = true;
            ((GpsLocationsMainActivity) getActivity()).checkSettingsForLocationServices();
            requestLocationUpdates();
        } else {
            locationPermisiionAllowed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Patterns are reapplied on each resume so changes made in the settings screen take
        // effect. Type 0 selects month-first dates and 24-hour times; any other value selects
        // day-first dates and 12-hour times with AM/PM.
        dateFormat.applyPattern(GlAppManager.getInstance().dateFormatType == 0 ? "MM.dd.yyyy" : "dd.MM.yyyy");
        timeFormat.applyPattern(GlAppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.applyPattern(GlAppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        compass.start();
        startTimer();

        // Must be set before requestLocationUpdates and before any onPause, since both use
        // locationManager.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        requestLocationUpdates();
    }

    /**
     * Reverse-geocodes one latitude and longitude, passed in that order, on a pool thread and puts
     * the text in the address label on the main thread.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {

        @Override
        protected String doInBackground(Double... params) {
            // Offline, failed lookups and empty results all return a readable message instead of
            // null, so onPostExecute can always call replace on the result.
            final String noResultText = "Sorry no results found";
            if (!isOnline()) {
                return "No Internet Connection";
            }

            try {
                List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);
                if (addresses == null || addresses.size() == 0) {
                    return noResultText;
                }
                final Address address = addresses.get(0);
                String joined = "";
                final String addressLine = address.getAddressLine(0);
                final String adminArea = address.getAdminArea();
                final String locality = address.getLocality();
                final String countryName = address.getCountryName();
                final String postalCode = address.getPostalCode();

                // A non-empty address line wins unless it is exactly "Unnamed Road". Otherwise the
                // admin area, locality, country and postal code that are present are joined with
                // ", ".
                if (addressLine != null && addressLine.length() > 0 && !addressLine.contentEquals("Unnamed Road")) {
                    return addressLine;
                }

                if (adminArea != null && adminArea.length() > 0) {
                    joined += adminArea;
                    joined += ", ";
                }

                if (locality != null && locality.length() > 0) {
                    joined += locality;
                    joined += ", ";
                }

                if (countryName != null && countryName.length() > 0) {
                    joined += countryName;
                    joined += ", ";
                }

                if (postalCode != null && postalCode.length() > 0) {
                    joined += postalCode;
                    joined += ", ";
                }

                // Drops the final ", " added after the last part. For example, admin area "A" and
                // country "C" build "A, C, " and return "A, C".
                return joined.length() > 0 ? joined.substring(0, joined.length() - 2) : noResultText;
            } catch (IOException e) {
                e.printStackTrace();
                return noResultText;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Removes "Unnamed Road" with or without a following comma and space wherever it
            // appears, then reopens the gate so the next camera stop can geocode.
            result = result.replace("Unnamed Road, ", "").replace("Unnamed Road,", "").replace("Unnamed Road", "");
            loadAddress = true;
            // The label can be null if the view was never bound, so this check avoids writing to a
            // missing view.
            if (lblAddress != null) {
                lblAddress.setText(result);
            }
        }
    }

    /**
     * Serves the two pages already present in the layout instead of inflating new ones. Any
     * position other than 0 or 1 looks up id 0. destroyItem keeps pages attached, so the same
     * views are reused.
     */
    class WizardPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getView is the fragment's root view, so this works only while the view exists, which
            // holds from initListeners on.
            return getView().findViewById(position == 0 ? R.id.page1 : position == 1 ? R.id.page2 : 0);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
