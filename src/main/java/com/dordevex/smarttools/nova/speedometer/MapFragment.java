/*
 * Shows a map with live speed, coordinates, a reverse-geocoded address, compass heading, a scale
 * label and, during a trip, a drawn track. The host activity pushes each fix through
 * updateLocation, the elapsed time through setTimeElapsed, and the trip start and end through
 * startTracking and stopTracking; update casts the host to SpeedometerMainActivity to read the
 * trip distance. The GoogleMap arrives asynchronously in onMapReady, so until then mMap is null
 * and map calls are guarded or caught. currentLocation is shared state: several methods fill it
 * from the map's my-location dot when no fix has been pushed yet.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.utils.Compass;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;
import com.dordevex.smarttools.nova.speedometer.utils.UnitConverter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {

    /**
     * Bound once in connectViews; txtDistance shows the visible map width, txtTrackDistance the
     * trip distance and txtAddress the geocoded address.
     */
    private TextView txtSpeed, txtTrackDistance, txtDistance, txtTime, txtLat, txtLng, btnMapType, txtAddress;

    private ImageView btnTracking;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Latest fix from updateLocation; when null, centerMap, updateLatLngLabels and the SMS and
     * share handlers fall back to mMap.getMyLocation().
     */
    private Location currentLocation;
    /**
     * Set only after centerMap succeeds, so updateLocation keeps trying to center on each fix
     * until the first centering works.
     */
    private boolean isMapCentered = false;
    /**
     * Follow mode toggled by btnTracking: while on, every update animates the camera to the new
     * fix at zoom 18.
     */
    private boolean isTrackOn = false;
    /**
     * Trip recording state set by startTracking and cleared by stopTracking; only while true are
     * track segments drawn and the trip distance refreshed.
     */
    private boolean isTracking = false;
    /**
     * End point of the last drawn segment; null means the trip has no point yet, so the next fix
     * becomes its start.
     */
    private LatLng prevLatLng;
    /**
     * Ensures a single start pin per trip; stopTracking resets it for the next trip.
     */
    private boolean needToSetStartPoint = true;

    private Compass compass;

    private Geocoder geocoder;
    /**
     * Allows only one geocoding task at a time: getAddress clears it when launching and
     * onPostExecute sets it again.
     */
    private boolean loadAddress = true;


    /**
     * Writes the width of the visible region to txtDistance, choosing units by the metric setting.
     * Metric widths up to 1000 m are shown as whole metres, larger ones as kilometres via
     * stringDistance. Imperial widths under one whole mile are shown as feet. Any exception, such
     * as mMap still being null, is printed and leaves the label unchanged.
     */
    private void calcDistance() {
        try {
            // width of the visible map region, measured along its center latitude
            VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
            double left = visibleRegion.latLngBounds.southwest.longitude;
            double top = visibleRegion.latLngBounds.northeast.latitude;
            double right = visibleRegion.latLngBounds.northeast.longitude;
            double bottom = visibleRegion.latLngBounds.southwest.latitude;
            Location leftCenter = new Location("left");
            leftCenter.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
            leftCenter.setLongitude(left);
            Location rightCenter = new Location("right");
            rightCenter.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
            rightCenter.setLongitude(right);
            // distanceTo returns metres as a float; both points share the center latitude, so only
            // the longitude span counts.
            float distance = leftCenter.distanceTo(rightCenter);
            if (!SmAppManager.getInstance().isMetric) {
                double miles = UnitConverter.meterToMiles(distance);
                // The int cast truncates, so 0.99 miles gives 0 and the label falls through to
                // feet.
                if ((int) miles > 0) {
                    txtDistance.setText(String.format("%s miles",stringDistance(miles)));
                } else {
                    txtDistance.setText(String.format("%d feet",(int) UnitConverter.meterToFeet(distance)));
                }
            } else {
                // The boundary is inclusive: exactly 1000 m still shows "1000 m", and 1001 m
                // switches to km.
                if (distance <= 1000) {
                    txtDistance.setText(String.format("%d m", (int) distance));
                } else {
                    txtDistance.setText(String.format("%s km", stringDistance(UnitConverter.meterToKm(distance))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sm_fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // connectViews must run first because setListeners attaches to the btnMapType field it
        // fills.
        connectViews(view);
        setListeners(view);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map; until then mMap stays null.
        mapFragment.getMapAsync(this);

        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        // Started here and again in onResume and stopped in onPause, so the sensor runs only while
        // the fragment is visible.
        compass = new Compass(getActivity());
        compass.setArrowImageView(view.findViewById(R.id.imgCompass));
        compass.setAzimuthTextView(view.findViewById(R.id.txtHeading), true);
        compass.start();
    }

    private void connectViews(View view) {

        txtSpeed = view.findViewById(R.id.txtSpeed);
        txtTrackDistance = view.findViewById(R.id.txtTrackDistance);
        txtTime = view.findViewById(R.id.txtTime);
        txtLat = view.findViewById(R.id.txtLat);
        txtLng = view.findViewById(R.id.txtLng);
        txtAddress = view.findViewById(R.id.txtAddress);
        txtDistance = view.findViewById(R.id.txtDistance);
        btnMapType = view.findViewById(R.id.btnMapType);
        btnTracking = view.findViewById(R.id.btnTracking);
    }

    private void setListeners(View view) {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.btnPrevCord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cordType cycles through 0..2 with wraparound, e.g. 0 steps back to -1 and
                // becomes 2; it is saved before the labels are redrawn in the new format.
                SmAppManager.getInstance().cordType--;
                if (SmAppManager.getInstance().cordType < 0)
                    SmAppManager.getInstance().cordType = 2;
                SmAppManager.getInstance().save();
                updateLatLngLabels();
                // Like most controls here, the click also sends a local broadcast with the
                // NVApplication.SHOW_AD action.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        view.findViewById(R.id.btnNextCord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmAppManager.getInstance().cordType++;
                if (SmAppManager.getInstance().cordType > 2)
                    SmAppManager.getInstance().cordType = 0;
                SmAppManager.getInstance().save();
                updateLatLngLabels();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        view.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without camera permission the request is made instead;
                // onRequestPermissionsResult opens CameraActivity once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermissions();
                } else {
                    startActivity(new Intent(getActivity(), CameraActivity.class));
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
                }
            }
        });

        view.findViewById(R.id.btnZoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMap != null)
                        mMap.animateCamera(CameraUpdateFactory.zoomIn());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });
        view.findViewById(R.id.btnZoomOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mMap != null)
                        mMap.animateCamera(CameraUpdateFactory.zoomOut());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });
        view.findViewById(R.id.btnCurrentLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerMap();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        view.findViewById(R.id.btnTracking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update runs at once so that turning follow mode on moves the camera without
                // waiting for the next fix; update does nothing when currentLocation is null.
                isTrackOn = !isTrackOn;
                v.setSelected(isTrackOn);
                update(currentLocation);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

        view.findViewById(R.id.btnSMSYourLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no fix has arrived and mMap is null or has no location, the resulting
                    // exception is caught by the outer catch and nothing is sent.
                    if (currentLocation == null)
                        currentLocation = mMap.getMyLocation();

                    // Locale.US makes sure the coordinates use a dot as the decimal separator in
                    // the link, as the share button below does.
                    String url = String.format(Locale.US, "http://www.google.com/maps/place/%f,%f", currentLocation.getLatitude(), currentLocation.getLongitude());

                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);

                    // The inner catch covers a device with no activity for this intent by showing
                    // a toast instead of failing silently.
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("sms_body", url);

                    try {
                        startActivity(smsIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "SMS application not found", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        view.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (currentLocation == null)
                        currentLocation = mMap.getMyLocation();

                    // Same link format as the SMS button, sent as plain text through a system
                    // chooser.
                    String link = String.format(Locale.US, "http://www.google.com/maps/place/%f,%f", currentLocation.getLatitude(), currentLocation.getLongitude());
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share Location"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapTypeClicked();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // Each time the camera stops moving, calcDistance refreshes the width label.
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        // The built-in button is hidden; btnCurrentLocation calls centerMap instead.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The my-location layer is enabled only if fine or coarse location is granted; otherwise
        // it stays off and the method returns early.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Applies one fix: moves the camera in follow mode, writes the speed and, during a trip,
     * extends the track and refreshes the trip distance. A null location is ignored.
     */
    private void update(Location location) {

        if (location == null)
            return;

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        // Zoom 18 is closer than the zoom 16 used by centerMap.
        if (isTrackOn && mMap != null)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

        if (SmAppManager.getInstance().isMetric) {
            // getSpeed is in metres per second; Locale.US keeps a dot separator, e.g. "42.5" with
            // the suffix "KM/H" drawn smaller.
            txtSpeed.setText(getSpannableString(String.format(Locale.US, "%.1f", UnitConverter.mpsToKmh(location.getSpeed())), "KM/H"));
        } else {
            txtSpeed.setText(getSpannableString(String.format(Locale.US, "%.1f", UnitConverter.mpsToMph(location.getSpeed())), "MPH"));
        }

        if (isTracking) {
            if (prevLatLng != null) {
                // A segment is drawn only when the position actually changed; a repeated fix
                // leaves prevLatLng as it is, so no zero-length lines pile up. Each segment is its
                // own polyline.
                if (mMap != null && (prevLatLng.latitude != latLng.latitude || prevLatLng.longitude != latLng.longitude)) {
                    mMap.addPolyline(
                            new PolylineOptions()
                                    .add(prevLatLng, latLng)
                                    .width(6)
                                    .color(Color.BLUE)
                                    .visible(true)
                    );
                    prevLatLng = latLng;
                }

            } else if (mMap != null) {
                prevLatLng = latLng;
                if (needToSetStartPoint) {
                    needToSetStartPoint = false;
                    mMap.addMarker(new MarkerOptions()
                            .title("Starting point")
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sm_ic_pin)))
                            .position(new LatLng(location.getLatitude(), location.getLongitude())));
                }
            }

            if (getActivity() != null) {
                // The trip distance comes from the host activity, not from the drawn segments.
                double meters = ((SpeedometerMainActivity) getActivity()).getDistanceInMeters();
                if (SmAppManager.getInstance().isMetric) {
                    txtTrackDistance.setText(getSpannableString(String.format(Locale.US, "%.2f", UnitConverter.meterToKm(meters)), "KM"));
                } else {
                    txtTrackDistance.setText(getSpannableString(String.format(Locale.US, "%.2f", UnitConverter.meterToMiles(meters)), "MIL"));
                }
            }
        }

    }

    /**
     * Concatenates value and suffix and shrinks only the suffix to 76% size; for "42.5" and "KM/H"
     * the span covers characters 4 to 8.
     */
    private SpannableString getSpannableString(String str, String suffix) {
        SpannableString s = new SpannableString(str + suffix);
        s.setSpan(new RelativeSizeSpan(0.76f), str.length(), str.length() + suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Starts a reverse-geocode of currentLocation unless one is already running; with no fix it
     * does nothing.
     */
    private void getAddress() {
        if (currentLocation == null) return;
        if (loadAddress) {
            loadAddress = false;
            // The thread pool lets lookups run alongside other AsyncTasks; latitude and longitude
            // arrive as params[0] and params[1].
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentLocation.getLatitude(), currentLocation.getLongitude());
        }
    }

    class GetAddressTask extends AsyncTask<Double, Void, String> {


        @Override
        protected String doInBackground(Double... params) {
            // Offline devices return an empty string without calling the geocoder.
            if (!isOnline())
                return "";
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        params[0],
                        params[1], 1);
                if (addresses.size() == 0)
                    return "";
                Address address = addresses.get(0);
                String addressLine = address.getAddressLine(0);
                String adminArea = address.getAdminArea();
                String locality = address.getLocality();
                String countryName = address.getCountryName();
                String postalCode = address.getPostalCode();
                String result = "";
                // The full first address line is preferred unless it is "Unnamed Road". Otherwise
                // the non-empty parts are joined with ", " and the trailing separator is cut, e.g.
                // "Ontario, Toronto, " becomes "Ontario, Toronto".
                if (addressLine != null && addressLine.length() > 0 && !addressLine.contentEquals("Unnamed Road")) {
                    result += addressLine;
                } else {
                    if (adminArea != null && adminArea.length() > 0)
                        result += adminArea + ", ";
                    if (locality != null && locality.length() > 0)
                        result += locality + ", ";
                    if (countryName != null && countryName.length() > 0)
                        result += countryName + ", ";
                    if (postalCode != null && postalCode.length() > 0)
                        result += postalCode + ", ";

                    if (result.length() > 0)
                        result = result.substring(0, result.length() - 2);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();

                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Removes any leftover "Unnamed Road" text; the longer variants go first so that the
            // separator is removed along with the name.
            result = result.replace("Unnamed Road, ", "");
            result = result.replace("Unnamed Road,", "");
            result = result.replace("Unnamed Road", "");

            // Re-arms getAddress so the next fix can start a new lookup, whether this one
            // succeeded or not.
            loadAddress = true;
            // An empty result keeps the last shown address; the view is hidden only when nothing
            // has been shown yet.
            if (txtAddress != null)
                if (result.length() > 0) {
                    txtAddress.setText(result);
                    txtAddress.setVisibility(View.VISIBLE);
                } else if (txtAddress.getText().length() == 0)
                    txtAddress.setVisibility(View.GONE);

        }
    }

    /**
     * Reports whether an active network is connected or connecting; any exception, such as a null
     * context after detaching, yields false.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = null;
            if (cm != null)
                netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Called by the host with preformatted text; txtTime is only set once the view exists.
     */
    public void setTimeElapsed(String timeElapsed) {
        txtTime.setText(timeElapsed);
    }

    /**
     * Starts recording and centers on the current fix; the first later update places the start
     * pin.
     */
    public void startTracking() {
        isTracking = true;
        centerMap();
    }

    /**
     * mMap.clear removes every overlay, including the start pin, so the next trip gets a new pin.
     */
    public void stopTracking() {
        isTracking = false;
        prevLatLng = null;
        needToSetStartPoint = true;
        if (mMap != null)
            mMap.clear();
    }

    /**
     * Request code 100 is the one checked in onRequestPermissionsResult.
     */
    private void requestCameraPermissions() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens only if every entry in grantResults is granted; any denial shows the
        // explanation dialog instead.
        if (requestCode == 100) {
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                startActivity(new Intent(getActivity(), CameraActivity.class));
            } else
                showGotItDialog();
        }
    }

    private void showGotItDialog() {
        // Full-screen translucent dialog: "got it" dismisses it and asks for the permission again,
        // while close only cancels it.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.sm_dialog_got_it);
        dialog.findViewById(R.id.gotItBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestCameraPermissions();
            }
        });
        dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA000000")));
        dialog.show();
    }

    /**
     * Cycles the map type Normal, Satellite, Hybrid, Terrain and back to Normal, relabelling
     * btnMapType. If the map isn't ready, it requests the map and repeats itself from the
     * callback. Any other type falls into the default case and stays unchanged.
     */
    public void mapTypeClicked() {
        if (mMap == null) {
            if (mapFragment == null)
                return;
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mapTypeClicked();
                }
            });
            return;
        }

        switch (mMap.getMapType()) {
            case GoogleMap.MAP_TYPE_NORMAL:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                btnMapType.setText("Satellite");
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                btnMapType.setText("Hybrid");
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                btnMapType.setText("Terrain");
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                btnMapType.setText("Standard");
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the fix is stored first, so the labels, the address lookup and update all
     * read it, and centering happens only until it first succeeds.
     */
    public void updateLocation(Location location) {
        this.currentLocation = location;
        updateLatLngLabels();
        getAddress();
        update(currentLocation);
        if (!isMapCentered) {
            centerMap();
        }
    }

    /**
     * Animates to the current fix at zoom 16. With no fix or no map, the exception is caught and
     * isMapCentered stays false, so updateLocation retries on the next fix.
     */
    private void centerMap() {
        try {
            if (currentLocation == null)
                currentLocation = mMap.getMyLocation();

            LatLng myLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));
            isMapCentered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLatLngLabels() {

        // The labels are null before onViewCreated, so calls made earlier do nothing.
        if (txtLat == null || txtLng == null)
            return;

        try {
            if (currentLocation == null)
                currentLocation = mMap.getMyLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentLocation == null) {
            // Placeholder shown while neither a pushed fix nor a map location is available.
            txtLat.setText("--:--");
            txtLng.setText("--:--");
        } else {
            // 0 = degrees/minutes/seconds, 1 = degrees/decimal minutes, 2 = decimal degrees
            switch (SmAppManager.getInstance().cordType) {
                case 1:
                    txtLat.setText(UnitConverter.convertCoordinateToDMM(currentLocation.getLatitude()));
                    txtLng.setText(UnitConverter.convertCoordinateToDMM(currentLocation.getLongitude()));
                    break;
                case 0:
                    txtLat.setText(UnitConverter.convertLatitudeToDMS(currentLocation.getLatitude()));
                    txtLng.setText(UnitConverter.convertLongitudeToDMS(currentLocation.getLongitude()));
                    break;
                case 2:
                    // %f prints six decimals, e.g. "45.501689°"; a cordType outside 0..2 leaves
                    // both labels unchanged.
                    txtLat.setText(String.format(Locale.US, "%f°", currentLocation.getLatitude()));
                    txtLng.setText(String.format(Locale.US, "%f°", currentLocation.getLongitude()));
                    break;
            }
        }
    }

    @Override
    public void onCameraIdle() {
        calcDistance();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (compass != null)
            compass.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (compass != null)
            compass.stop();
    }

    /**
     * Formats in the default locale with at most two decimals rounded up and no grouping, e.g.
     * 1234.561 becomes "1234.57"; unlike the Locale.US labels, the decimal separator follows the
     * device locale.
     */
    private String stringDistance(double value) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);
        return nf.format(value);
    }
}
