/*
 * Runs a split screen with a Google map on top and a Street View panorama below, kept in step so
 * that the panorama follows the map's centre point. Camera callbacks from the map record the
 * centre, redraw the scale label, turn the direction arrow and, once the camera is idle, ask the
 * host activity for the address and move the panorama there. Results come back through a LiveData
 * observer on the host, which also carries unit changes, navigate requests and pin clearing. The
 * fragment has a free mode where the user drops pins, and a navigate mode that shows a saved pin
 * set. A draggable divider resizes the two halves. Location and compass providers start in
 * onResume and stop in onPause and onStop.
 */
package com.dordevex.smarttools.nova.streetview.dualMap;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.CompassMagnetic;
import com.dordevex.smarttools.nova.streetview.LocationProvider;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.common.CoordinateConverter;
import com.dordevex.smarttools.nova.streetview.common.Enums;
import com.dordevex.smarttools.nova.streetview.droppedPinInfo.DroppedPinInfoFrg;
import com.dordevex.smarttools.nova.streetview.library.LibraryFrg;
import com.dordevex.smarttools.nova.streetview.locationInfo.LocationInfoFrg;
import com.dordevex.smarttools.nova.streetview.model.PinInfo;
import com.dordevex.smarttools.nova.streetview.model.PinsInfo;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.dordevex.smarttools.nova.streetview.settings.SettingsDualMapFrg;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for clicks, divider touches, map camera and marker events, and panorama
 * changes; the map listeners are wired in onMapReady and the panorama listeners in
 * onStreetViewPanoramaReady.
 */
public class DualMapFrg extends Fragment implements OnMapReadyCallback, View.OnClickListener, View.OnTouchListener, // General
        GoogleMap.OnCameraChangeListener, GoogleMap.OnCameraMoveListener, OnStreetViewPanoramaReadyCallback,
        GoogleMap.OnCameraIdleListener, StreetViewPanorama.OnStreetViewPanoramaChangeListener, GoogleMap.OnMarkerClickListener,
        StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener // Street view
{
    // General
    private StreetViewMainActivity context;
    /**
     * Library and settings icons are marked selected when their dialog opens; the dialogs get the
     * layout and images so they can handle that state on their side.
     */
    private ImageView settingsImg, libraryBookImg, libraryArrowImg, compassImg, divider;
    private ProgressBar progressBar;
    private LinearLayout zoomInLyt, zoomOutLyt, layerLyt, netLyt, moveLocationLyt, smsLyt, setPinLyt, libraryLyt, settingsLyt, locationInfoLyt,
            verLineLyt, horLineLyt, verLineOne, verLineTwo, verLineThree, verLineFour, verLineFive, verLineSix, verLineSeven, verLineEight, horLine,
            verLineNine, verLineTen, verLineEleven, verLineTwelve, verLineThirteen, verLineFourteen, searchLyt, directionImg, navigatedPinInfoLyt, navigatedBackLyt;
    private View rootView;
    /**
     * deviceHeight is filled in setPositionAndSizes and bounds the divider drag in onTouch; the
     * request code is matched in onActivityResult to pick out the place search result.
     */
    private int deviceHeight, AUTOCOMPLETE_REQUEST_CODE = 777;
    private TextView streetViewVersion, locationInfo, radiusTxt, noImageTxt, navigatedPinName;
    private RelativeLayout topHalfLyt, bottomHalfLyt;
    /**
     * start is true while no divider resize animation is running; isDroppedPinInfoLytVisible is
     * true in navigate mode and picks which dialog a marker tap opens.
     */
    private boolean start = true, isDroppedPinInfoLytVisible = false;
    private ImageView radiusImg;
    private LinearLayout navigatedPinLyt;

    // Map
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * Map centre, refreshed on every camera move; address lookups, panorama moves, dropped pins,
     * the location info dialog and the SMS text all read it.
     */
    private LatLng centerLatLang;
    /**
     * Last camera seen by onCameraChange, kept so a unit change can redraw the scale label without
     * a new camera event.
     */
    private CameraPosition savedCameraPosition;
    private LocationProvider locationProvider;
    /**
     * Last fix cut to six decimals by the location listener; both stay 0 until the first fix
     * arrives.
     */
    private double myLocationLat, myLocationLon;
    private Geocoder geocoder;
    private CompassMagnetic compassMagnetic;
    /**
     * Bearings the direction arrow has turned through for the panorama and for the map; the
     * arrow's angle is their sum, so each rotate method starts from the sum and stores only its
     * own part.
     */
    private float currentBearingStreetView, currentBearingGoogleMap;
    /**
     * Raw last fix; null until the first update, which the location listener uses to detect the
     * first fix and prepareText uses for altitude.
     */
    private Location savedLocation;
    /**
     * Pin set shown in navigate mode; handed to the dropped-marker dialog on marker taps.
     */
    private PinsInfo navigatePinsInfo;
    /**
     * Pins dropped in free mode; dropPin appends to it, and navigate and the RemovePinsFromMap
     * message replace it with an empty set.
     */
    private PinsInfo droppedPinsInfo=new PinsInfo();
    /**
     * Most recently added marker; each new pin or navigated pin overwrites it.
     */
    private Marker marker;

    // Street view
    private StreetViewPanoramaView streetView;
    /**
     * Stays null until onStreetViewPanoramaReady; panorama updates and the location info dialog
     * are skipped until then.
     */
    private StreetViewPanorama streetViewPanorama;
    /**
     * Dialog fragments made lazily on first use and reused after that.
     */
    private LocationInfoFrg locationInfoFrg;
    private LibraryFrg libraryFrg;
    private SettingsDualMapFrg settingsDualMapFrg;
    private DroppedPinInfoFrg droppedPinInfoFrg;

    // Live data
    private LiveData<TaskInfo> taskInfoChanged;

    // Observer
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        // Every message goes through one switch; anything thrown inside, including a null payload,
        // is logged to Crashlytics and not rethrown.
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                // Messages not listed here are ignored by this fragment.
                switch (taskInfo.liveDataMsg) {
                    case UpdateUnits:
                        // Redraws the scale label in the newly chosen unit from the saved camera.
                        onCameraChange(savedCameraPosition);
                        break;
                    // Reply to the GetAddress task scheduled in onCameraIdle; the payload is used
                    // only when it is a String.
                    case GetAddressDualMapDone:
                        if (taskInfo.data instanceof String) {
                            String address = (String) taskInfo.data;
                            locationInfo.setText(address);
                        }
                        break;
                    case Navigate:
                        // Sent when a saved pin set is to be shown; navigate switches the screen
                        // into navigate mode.
                        if (taskInfo.data instanceof PinsInfo) {
                            PinsInfo pinsInfo = (PinsInfo) taskInfo.data;
                            navigate(pinsInfo);
                        }
                        break;
                    // Wipes all markers and starts a new dropped-pin set; if the map is not ready
                    // yet, nothing is cleared.
                    case RemovePinsFromMap: {
                        if (googleMap == null) {
                            return;
                        }
                        // clear removes every marker on the map, both dropped and navigated ones.
                        googleMap.clear();
                        droppedPinsInfo = new PinsInfo();
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    /**
     * Handles the result of the full-screen place search started from the search button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Other request codes and cancelled searches fall through without changing the map.
            if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // The place comes back with every field, because the search was started with
                    // all Place.Field values; only its coordinates are used here.
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    LatLng latLng = place.getLatLng();
                    moveToSelectedLocation(latLng);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Keeps the host activity, whose settings, helpers and task scheduler the whole fragment
     * relies on.
     */
    @Override
    public void onAttach(@NonNull Context mContext) {
        try {
            super.onAttach(mContext);
            // If the host is not a StreetViewMainActivity the cast throws, the exception is logged
            // and context stays null.
            context = (StreetViewMainActivity) mContext;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Camera change listener of googleMap object
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Turns the visible region into a scale distance and writes it to the radius label in the
        // unit picked in settings.
        try {
            // Saved first, so the UpdateUnits message can replay the latest camera even if the
            // rest of the method fails.
            savedCameraPosition = cameraPosition;

            // Calculate visible map area radius
            // Get the visible region
            VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();

            // Get the screen corners LatLngs
            LatLng farRight = visibleRegion.farRight;
            LatLng farLeft = visibleRegion.farLeft;
            LatLng nearRight = visibleRegion.nearRight;
            LatLng nearLeft = visibleRegion.nearLeft;

            // distanceBetween writes the distance in metres into element 0; element 1 receives the
            // initial bearing.
            float[] distanceWidth = new float[2];
            //calculate the distance between width
            Location.distanceBetween(
                    (farRight.latitude + nearRight.latitude) / 2,
                    (farRight.longitude + nearRight.longitude) / 2,
                    (farLeft.latitude + nearLeft.latitude) / 2,
                    (farLeft.longitude + nearLeft.longitude) / 2,
                    distanceWidth
            );

            // The same midpoints as for the width are passed here, so both arrays hold the same
            // distance.
            float[] distanceHeight = new float[2];
            Location.distanceBetween(
                    (farRight.latitude + nearRight.latitude) / 2,
                    (farRight.longitude + nearRight.longitude) / 2,
                    (farLeft.latitude + nearLeft.latitude) / 2,
                    (farLeft.longitude + nearLeft.longitude) / 2,
                    distanceHeight
            );

            // One fifth of the larger span is shown; for example a span of 1000 m gives 200.
            float diameter = Math.max(distanceWidth[0], distanceHeight[0]) / 5;
            String diameterStr;
            String unitStr;

            // Metric shows whole metres: 200.0 becomes "200", because everything from the decimal
            // point on is cut off.
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                diameterStr = String.valueOf(diameter);
                // Cutting the string at the point truncates toward zero instead of rounding, so
                // 199.9 shows as 199.
                if (diameterStr.contains(".")) {
                    diameterStr = diameterStr.substring(0, diameterStr.indexOf("."));
                }
                unitStr = "M";
            } else if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.imperial))) {
                // Metres to feet: 200 × 3.28084 = 656.168, shown as "656 FT".
                diameterStr = String.valueOf(diameter * 3.28084);
                if (diameterStr.contains(".")) {
                    diameterStr = diameterStr.substring(0, diameterStr.indexOf("."));
                }
                unitStr = "FT";
            } else {
                // Any unit other than metric or imperial is treated as yards: 200 × 1.09361 =
                // 218.722, shown as "218 YD".
                diameterStr = String.valueOf(diameter * 1.09361);
                if (diameterStr.contains(".")) {
                    diameterStr = diameterStr.substring(0, diameterStr.indexOf("."));
                }
                unitStr = "YD";
            }

            // Example result: "200 M".
            radiusTxt.setText(diameterStr + " " + unitStr);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Camera idle listener of googleMap object
    @Override
    public void onCameraIdle() {
        // Runs once the map stops moving, so the address lookup and panorama move happen once per
        // gesture and not on every frame.
        try {
            // Updating location address for location info section
            locationInfo.setText("");
            // The second element names the message that carries the reply, so the address comes
            // back as GetAddressDualMapDone and is written to locationInfo by the observer.
            Object[] tasks = {centerLatLang, Enums.LiveDataMsg.GetAddressDualMapDone};
            // locationInfo was cleared just before, so dropPin refuses to drop a pin until this
            // reply has arrived.
            context.scheduleTask(Enums.LiveDataMsg.GetAddress, tasks);

            // Update street view panorama location
            if (streetViewPanorama != null) {
                // Any earlier "no images" notice is hidden and the spinner shown;
                // onStreetViewPanoramaChange reverses this when the panorama answers.
                if (noImageTxt.getVisibility() == View.VISIBLE) {
                    noImageTxt.setVisibility(View.GONE);
                }
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Moves the panorama to the map centre; the result arrives through
                // onStreetViewPanoramaChange.
                streetViewPanorama.setPosition(centerLatLang);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Camera move listener of googleMap object
    @Override
    public void onCameraMove() {
        try {
            // Refreshes centerLatLang during the move so it is current when onCameraIdle fires.
            setMapCenterLocation();
            // The map bearing is negated so the arrow turns opposite to the map's rotation; for
            // example a map bearing of 30 turns it by -30.
            rotateGoogleMapDirectionImg(-googleMap.getCameraPosition().bearing);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onClick(final View v) {
        try {
            // The tapped view stays disabled until the delayed task in finally enables it again,
            // which drops repeated taps within 200 ms.
            v.setEnabled(false);
            switch (v.getId()) {
                case R.id.dualMapSearchLyt: {
                    // Requests every place field; onActivityResult reads only the coordinates.
                    List<Place.Field> fields = new ArrayList<>(Arrays.asList(Place.Field.values()));
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(getActivity());
                    startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                    break;
                }
                case R.id.dualMapZoomInLyt: {
                    mapZoomIn();
                    break;
                }
                case R.id.dualMapZoomOutLyt: {
                    mapZoomOut();
                    break;
                }
                case R.id.dualMapLayerLyt: {
                    changeLayer();
                    break;
                }
                case R.id.dualMapNetLyt: {
                    showOrHideNet();
                    break;
                }
                case R.id.dualMapMyLocationLyt: {
                    moveToMyLocation();
                    break;
                }
                case R.id.dualMapSMSLyt: {
                    // The message text is built from the current centre, address, last fix and the
                    // settings.
                    String finalText = prepareText();
                    context.scheduleTask(Enums.LiveDataMsg.SMS, finalText);
                    break;
                }
                case R.id.dualMapSetPinLyt: {
                    dropPin();
                    break;
                }
                case R.id.dualMapLibraryLyt: {
                    libraryBookImg.setSelected(true);
                    libraryArrowImg.setSelected(true);
                    // The library dialog is created once with the button views, which it receives
                    // so it can deal with their selected state.
                    if (libraryFrg == null) {
                        libraryFrg = new LibraryFrg(libraryLyt, libraryBookImg, libraryArrowImg);
                    }
                    // getFragmentManager returns this fragment's own manager, so the dialog is
                    // tied to the fragment, not shown as a separate screen.
                    libraryFrg.show(getFragmentManager(), "nav_library");
                    break;
                }
                case R.id.dualMapSettingsLyt: {
                    settingsImg.setSelected(true);
                    if (settingsDualMapFrg == null) {
                        settingsDualMapFrg = new SettingsDualMapFrg(settingsLyt, settingsImg);
                    }
                    settingsDualMapFrg.show(getFragmentManager(), "nav_settings_dual_map");
                    break;
                }
                case R.id.dualMapLocationInfoLyt: {
                    // Without a centre, a first fix and a ready panorama the dialog is not opened;
                    // the early return skips the broadcast below, and the finally block still
                    // enables the view again.
                    if (centerLatLang == null || savedLocation == null || streetViewPanorama == null) {
                        return;
                    }
                    if (locationInfoFrg == null) {
                        locationInfoFrg = new LocationInfoFrg();
                    }
                    // Passes the top half's current height along with the dropped pins, so the
                    // dialog gets the present split size.
                    locationInfoFrg.setInfo(centerLatLang, savedLocation, topHalfLyt.getMeasuredHeight(), locationInfoLyt,droppedPinsInfo);
                    locationInfoFrg.show(getFragmentManager(), "nav_location_info");

                    break;
                }
                case R.id.dualMapNavigatedPinInfoLyt: {
                    if (droppedPinInfoFrg == null) {
                        droppedPinInfoFrg = new DroppedPinInfoFrg();
                    }
                    // The dropped pin dialog gets the current map centre together with its button
                    // layout.
                    droppedPinInfoFrg.setInfo(centerLatLang, navigatedPinInfoLyt);
                    droppedPinInfoFrg.show(getFragmentManager(), "nav_dropped_pin_info");

                    break;
                }
                case R.id.dualMapNavigatedBackLyt: {
                    // Back from navigate mode, marker taps open the dropped-pin dialog again.
                    isDroppedPinInfoLytVisible = false;
                    goBackToLibrary();
                    break;
                }
                default:
                    break;
            }
            // Sent after each click that reaches the end of the switch, whichever button was
            // tapped.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // Runs whether or not the click threw, so the button is always enabled again after 200
            // ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 200);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again if the view is recreated, so views are
        // looked up and listeners set only on the first call.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.sv_fragment_dual_map, container, false);

                // The divider is the drag handle; its touches go to onTouch, which resizes the top
                // half.
                divider = (ImageView) rootView.findViewById(R.id.dualMapDivider);
                divider.setOnTouchListener(this);

                topHalfLyt = (RelativeLayout) rootView.findViewById(R.id.dualMapTopHalfLyt);
                bottomHalfLyt = (RelativeLayout) rootView.findViewById(R.id.dualMapBottomHalfLyt);

                searchLyt = (LinearLayout) rootView.findViewById(R.id.dualMapSearchLyt);
                zoomInLyt = (LinearLayout) rootView.findViewById(R.id.dualMapZoomInLyt);
                zoomOutLyt = (LinearLayout) rootView.findViewById(R.id.dualMapZoomOutLyt);
                layerLyt = (LinearLayout) rootView.findViewById(R.id.dualMapLayerLyt);
                netLyt = (LinearLayout) rootView.findViewById(R.id.dualMapNetLyt);
                moveLocationLyt = (LinearLayout) rootView.findViewById(R.id.dualMapMyLocationLyt);
                smsLyt = (LinearLayout) rootView.findViewById(R.id.dualMapSMSLyt);
                setPinLyt = (LinearLayout) rootView.findViewById(R.id.dualMapSetPinLyt);
                directionImg = (LinearLayout) rootView.findViewById(R.id.dualMapDirectionImg);

                // Map tool buttons all go through onClick, which tells them apart by view id.
                searchLyt.setOnClickListener(this);
                zoomInLyt.setOnClickListener(this);
                zoomOutLyt.setOnClickListener(this);
                layerLyt.setOnClickListener(this);
                netLyt.setOnClickListener(this);
                moveLocationLyt.setOnClickListener(this);
                smsLyt.setOnClickListener(this);
                setPinLyt.setOnClickListener(this);

                horLineLyt = (LinearLayout) rootView.findViewById(R.id.dualMapHorLineLyt);
                horLine = (LinearLayout) rootView.findViewById(R.id.dualMapHorLine);

                verLineLyt = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineLyt);
                verLineOne = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineOne);
                verLineTwo = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineTwo);
                verLineThree = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineThree);
                verLineFour = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineFour);
                verLineFive = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineFive);
                verLineSix = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineSix);
                verLineSeven = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineSeven);
                verLineEight = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineEight);
                verLineNine = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineNine);
                verLineTen = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineTen);
                verLineEleven = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineEleven);
                verLineTwelve = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineTwelve);
                verLineThirteen = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineThirteen);
                verLineFourteen = (LinearLayout) rootView.findViewById(R.id.dualMapVerLineFourteen);

                radiusTxt = (TextView) rootView.findViewById(R.id.dualMapRadiusTxt);
                radiusImg = (ImageView) rootView.findViewById(R.id.dualMapRadiusImg);
                locationInfo = (TextView) rootView.findViewById(R.id.dualMapLocationInfo);
                streetViewVersion = (TextView) rootView.findViewById(R.id.dualMapStreetViewVersion);
                libraryLyt = (LinearLayout) rootView.findViewById(R.id.dualMapLibraryLyt);
                settingsLyt = (LinearLayout) rootView.findViewById(R.id.dualMapSettingsLyt);
                locationInfoLyt = (LinearLayout) rootView.findViewById(R.id.dualMapLocationInfoLyt);
                compassImg = (ImageView) rootView.findViewById(R.id.dualMapCompass);
                noImageTxt = (TextView) rootView.findViewById(R.id.dualMapNoImages);
                progressBar = (ProgressBar) rootView.findViewById(R.id.dualMapProgressBar);

                // Navigation pin info
                navigatedPinLyt = (LinearLayout) rootView.findViewById(R.id.dualMapNavigatedPinLyt);
                navigatedBackLyt = (LinearLayout) rootView.findViewById(R.id.dualMapNavigatedBackLyt);
                navigatedPinName = (TextView) rootView.findViewById(R.id.dualMapNavigatedPinName);
                navigatedPinInfoLyt = (LinearLayout) rootView.findViewById(R.id.dualMapNavigatedPinInfoLyt);

                libraryBookImg = (ImageView) rootView.findViewById(R.id.dualMapLibraryBookImg);
                libraryArrowImg = (ImageView) rootView.findViewById(R.id.dualMapLibraryArrowImg);
                settingsImg = (ImageView) rootView.findViewById(R.id.dualMapSettingsImg);

                // Bottom bar and navigate-mode buttons share the same click handler.
                libraryLyt.setOnClickListener(this);
                settingsLyt.setOnClickListener(this);
                locationInfoLyt.setOnClickListener(this);
                navigatedBackLyt.setOnClickListener(this);
                navigatedPinInfoLyt.setOnClickListener(this);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Kept so that the camera, marker and layer methods can work; until this call they
            // return without effect.
            this.googleMap = googleMap;

            // The location layer is turned on only when a location permission has been granted;
            // the listeners below are registered either way.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                googleMap.setMyLocationEnabled(true);
            // The built-in location button and map toolbar are turned off; the fragment's own
            // button calls moveToMyLocation.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Four map listeners are set, covering camera change, move, idle and marker clicks,
            // all handled by this fragment.
            googleMap.setOnCameraChangeListener(this);
            googleMap.setOnCameraMoveListener(this);
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnMarkerClickListener(this);
            // The camera animates to the last fix from LocationProvider. Before the first fix this
            // is 0,0; the first fix then moves the camera to it.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocationLat, myLocationLon), 16));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // In free mode a tap opens the dialog for dropped pins; in navigate mode it opens the
        // dialog for the pin set being shown.
        if (!isDroppedPinInfoLytVisible) {
            context.commonUtility.showMarkerClickDialog(marker, droppedPinsInfo);
        } else {
            context.commonUtility.showDroppedMarkerClickDialog(marker, navigatePinsInfo);
        }

        // Returning false leaves the map's default marker behaviour in place, which centres the
        // camera and shows the info window.
        return false;
    }

    @Override
    public void onPause() {
        try {
            // mapView is forwarded pause events only when it was created in onViewCreated.
            super.onPause();
            if (mapView != null)
                mapView.onPause();

            // The compass and location updates stop while the fragment is paused; onResume starts
            // them again.
            compassMagnetic.stop();
            locationProvider.stop();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (mapView != null)
                mapView.onResume();

            // taskInfoChanged is null only on the first resume, so the observer is registered once
            // and the layout sizing and version label run once.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // Observed with the activity as lifecycle owner, so messages keep coming while the
                // activity lives, not only while this view exists.
                taskInfoChanged.observe(context, taskInfoObserver);

                // Needs the views from onCreateView, which have been inflated before the first
                // resume.
                setPositionAndSizes();
                setVersion();
            }

            // The providers and the geocoder are made on the first resume and reused after every
            // later pause.
            if (locationProvider == null) {
                locationProvider = new LocationProvider(context);
                LocationProvider.LocationProviderListener locationProviderListener = getLocationProviderListener();
                locationProvider.setListener(locationProviderListener);
            }
            if (compassMagnetic == null) {
                compassMagnetic = new CompassMagnetic(context);
                compassMagnetic.setArrowImageView(compassImg);
            }
            if (geocoder == null) {
                geocoder = new Geocoder(context, Locale.getDefault());
            }

            // Started on each resume to balance the stop calls in onPause and onStop.
            compassMagnetic.start();
            locationProvider.start();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();

            // Stops the same providers as onPause; the location provider is restarted only by
            // onResume.
            compassMagnetic.stop();
            locationProvider.stop();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Camera change listener of streetViewPanorama object
    @Override
    public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera streetViewPanoramaCamera) {
        // Turns the direction arrow to follow where the panorama camera looks.
        rotateStreetViewDirectionImg(streetViewPanoramaCamera.bearing);
    }

    // Change listener of streetViewPanorama object
    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {
        // The spinner shown by onCameraIdle is hidden once the panorama reports back.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        // A null location or null links is treated as no imagery near the point, and the notice is
        // shown.
        if (streetViewPanoramaLocation == null || streetViewPanoramaLocation.links == null) {
            noImageTxt.setVisibility(View.VISIBLE);
        } else {
            noImageTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        try {
            // The panorama is kept here, its change and camera listeners are set, and it is placed
            // at the last fix.
            this.streetViewPanorama = streetViewPanorama;
            this.streetViewPanorama.setOnStreetViewPanoramaChangeListener(this);
            this.streetViewPanorama.setOnStreetViewPanoramaCameraChangeListener(this);
            // Before the first fix this is 0,0; later moves come from onCameraIdle.
            this.streetViewPanorama.setPosition(new LatLng(myLocationLat, myLocationLon));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // Raw Y is the finger position on the screen and becomes the new height of the top
            // half.
            int Y = (int) event.getRawY();
            int action = event.getAction();

            // Only moves resize; down and up events fall through and are consumed by the final
            // return.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    // While a resize animation is running the event is not consumed, so moves do
                    // not overlap.
                    if (!start) {
                        return false;
                    }
                    // With deviceHeight 2000 the allowed range is 560 to 1440; moves outside it
                    // are consumed without resizing.
                    if (Y < ((deviceHeight * 28) / 100)) { // Upper than 28 percent
                        return true;
                    } else if (Y > ((deviceHeight * 72) / 100)) { // Lower than 72 percent
                        return true;
                    } else {
                        // Animates from the top half's present height to the finger position,
                        // setting the layout height on each update.
                        final ValueAnimator animator = ValueAnimator.ofInt(topHalfLyt.getMeasuredHeight(), Y);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                ViewGroup.LayoutParams params = topHalfLyt.getLayoutParams();
                                params.height = value;
                                topHalfLyt.setLayoutParams(params);
                            }
                        });
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // start is cleared when the animation begins and set again at its
                                // end; cancel and repeat leave it unchanged.
                                start = false;
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                start = true;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        // Zero duration makes the resize land at once, so the animator here only
                        // sequences the update with the start flag.
                        animator.setDuration(0);
                        animator.start();
                    }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Returning true keeps the divider receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);

            // Map
            if (googleMap == null) {
                // mapView gets its create and resume calls here and the map is requested
                // asynchronously; onMapReady fills googleMap.
                mapView = (MapView) view.findViewById(R.id.dualMapMap);
                mapView.onCreate(savedInstanceState);
                // mapView is resumed right after create, before the fragment's own onResume
                // forwards resume to it as well.
                mapView.onResume();
                // This branch runs only while googleMap is null, so a view rebuilt after the map
                // is ready does not ask for a new one.
                mapView.getMapAsync(this);
            }
            // Street view
            if (streetViewPanorama == null) {
                // The panorama view is set up in the same way, and onStreetViewPanoramaReady
                // receives the panorama.
                streetView = (StreetViewPanoramaView) view.findViewById(R.id.dualMapStreetView);
                streetView.onCreate(savedInstanceState);
                streetView.onResume();
                streetView.getStreetViewPanoramaAsync(this);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void changeLayer() {
        try {
            if (googleMap != null) {
                // Cycles normal, satellite, terrain, hybrid and back to normal; any other map type
                // is left unchanged.
                int mapType = googleMap.getMapType();
                if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void dropPin() {
        try {
            // Dropping a pin needs a ready map and an address already resolved for the current
            // centre.
            if (googleMap == null) {
                return;
            }
            // locationInfo is emptied in onCameraIdle and filled by the address reply, so an empty
            // label means the lookup is still pending.
            if (locationInfo.getText().toString().equals("")) {
                context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Your address is not determined.");
                return;
            }

            // Create marker on map
            MarkerOptions markerOptions = new MarkerOptions();
            // The pin sits at the map centre, matching the address shown in the label.
            markerOptions.position(centerLatLang);
            markerOptions.draggable(false);
            markerOptions.title(locationInfo.getText().toString());

            // The pin icon is scaled to the sizes in the pin_width and pin_height dimension
            // resources before it becomes the marker image.
            BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.sv_pin_icon);
            Bitmap bitmap = bitmapdraw.getBitmap();
            // The last argument false picks plain scaling without filtering.
            Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, context.getResources().getDimensionPixelSize(R.dimen.pin_width), context.getResources().getDimensionPixelSize(R.dimen.pin_height), false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

            // Showing the info window puts the address title on screen right away.
            marker = googleMap.addMarker(markerOptions);
            marker.showInfoWindow();

            // Create list for the new pin
            ArrayList<PinInfo> dropPins = new ArrayList<>();

            // Create new pin
            PinInfo pinInfo = new PinInfo();
            pinInfo.lat = centerLatLang.latitude;
            pinInfo.lng = centerLatLang.longitude;
            pinInfo.address = locationInfo.getText().toString();

            // Add the new pin with the previous pins if exists
            dropPins.add(pinInfo);
            // A one-element list is appended, so earlier pins stay in the set; the set's address
            // is set to the newest pin's address.
            droppedPinsInfo.dropPins.addAll(dropPins);
            droppedPinsInfo.address = locationInfo.getText().toString();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        return new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    // Checked before savedLocation is set, so it is true only for the first update
                    // after creation.
                    boolean isFirstFix = savedLocation == null;
                    savedLocation = location;
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    // Truncates to six decimals with floor: 51.5074567 gives 51.507456, and
                    // -0.1278519 gives -0.127852, because floor moves negative values away from
                    // zero.
                    double decimalPointLength = 1000000d;
                    double decimalFormatLatitude = Math.floor(latitude * decimalPointLength) / decimalPointLength;
                    double decimalFormatLongitude = Math.floor(longitude * decimalPointLength) / decimalPointLength;

                    myLocationLat = decimalFormatLatitude;
                    myLocationLon = decimalFormatLongitude;
                    // Only the first fix moves the camera; later fixes update the stored position
                    // without moving the map.
                    if (isFirstFix) {
                        moveToMyLocation();
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        };
    }

    private void goBackToLibrary() {
        try {
            // Leaving navigate mode removes the navigated markers, opens the library dialog and
            // restores the free-mode controls.
            googleMap.clear();
            libraryFrg.show(getFragmentManager(), "nav_library");
            showViews();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void hideViews() {
        try {
            // Free-mode controls become INVISIBLE rather than GONE, so the layout keeps their
            // space while navigate mode runs.
            libraryLyt.setVisibility(View.INVISIBLE);
            settingsLyt.setVisibility(View.INVISIBLE);
            locationInfoLyt.setVisibility(View.INVISIBLE);
            setPinLyt.setVisibility(View.INVISIBLE);
            searchLyt.setVisibility(View.INVISIBLE);
            smsLyt.setVisibility(View.INVISIBLE);
            streetViewVersion.setVisibility(View.INVISIBLE);
            locationInfo.setVisibility(View.INVISIBLE);
            // The navigate-mode header with the pin name and back button is the only view made
            // visible.
            navigatedPinLyt.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void mapZoomIn() {
        try {
            if (googleMap != null) {
                // Zooms one level from the current camera zoom; for example 16 becomes 17.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom + 1);
                googleMap.animateCamera(zoom);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void mapZoomOut() {
        try {
            if (googleMap != null) {
                // One level out from the current zoom; for example 16 becomes 15.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom - 1);
                googleMap.animateCamera(zoom);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void moveToMyLocation() {
        try {
            // Uses the truncated fix, which is 0,0 before the first location update.
            LatLng myLatLng = new LatLng(myLocationLat, myLocationLon);
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16.0f));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void moveToSelectedLocation(LatLng selectedLatLng) {
        try {
            if (googleMap != null) {
                // Search results open at zoom 16, the same level used for the user's own position.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 16.0f));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void navigate(PinsInfo pinsInfo) {
        try {
            // The dropped-pin set is reset before the readiness check, so it is emptied even when
            // navigate returns early.
            droppedPinsInfo = new PinsInfo();
            if (googleMap == null || streetViewPanorama == null) {
                return;
            }
            // Keeps the set for the dropped-marker dialog and turns on navigate mode for marker
            // taps.
            navigatePinsInfo = pinsInfo;
            isDroppedPinInfoLytVisible = true;

            // Hides the free-mode controls and removes every marker before the saved pins are
            // drawn.
            hideViews();
            googleMap.clear();

            LatLng droppedLatLng;
            ArrayList<PinInfo> pins = pinsInfo.dropPins;

            // Each pin gets a marker with its address as title and the same scaled icon as a
            // dropped pin.
            for (int i = 0; i < pins.size(); i++) {
                PinInfo pin = pins.get(i);
                droppedLatLng = new LatLng(pin.lat, pin.lng);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(droppedLatLng);
                markerOptions.draggable(false);
                markerOptions.title(pin.address);

                BitmapDrawable bitmapDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.sv_pin_icon);
                Bitmap bitmap = bitmapDraw.getBitmap();
                Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, context.getResources().getDimensionPixelSize(R.dimen.pin_width), context.getResources().getDimensionPixelSize(R.dimen.pin_height), false);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

                marker = googleMap.addMarker(markerOptions);
                marker.showInfoWindow();

                // The camera moves only to the last pin in the list; with an empty list no marker
                // is added, the camera stays and the header text is not set.
                if (i == pins.size() - 1) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(droppedLatLng, 16.0f));
                }

                // Sets the header from the whole pin set; it is called once for each pin with the
                // same argument.
                setNavigatedPinInfo(pinsInfo);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private String prepareText() {
        // Starts empty, so if any step throws, the logged error leaves an empty or partial text to
        // be returned.
        String smsText = "";
        try {
            String locationStr;
            // The location is given as UTM for the map centre, not for the last fix.
            String utm = CoordinateConverter.utmFromLatLon(centerLatLang.latitude, centerLatLang.longitude);
            // Altitude comes from the last fix; before the first fix savedLocation is null and the
            // catch ends the build early.
            double altitude = savedLocation.getAltitude();
            String altitudeStr, unitStr;
            // Units follow the same settings test as the scale label: metric, imperial, and
            // otherwise yards.
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                altitudeStr = String.valueOf(altitude);
                unitStr = "m";
            } else if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.imperial))) {
                altitudeStr = String.valueOf(altitude * 3.28084);
                unitStr = "ft";
            } else {
                altitudeStr = String.valueOf(altitude * 1.09362);
                unitStr = "yd";
            }
            if (altitudeStr.contains(".")) {
                // Keeps one digit after the point without rounding: 123.456 m gives "123.4", and
                // 100 m in feet (328.084) gives "328.0".
                altitudeStr = altitudeStr.substring(0, altitudeStr.indexOf(".") + 2);
            }

            // Index 0 of the day info is used for the month-day setting, index 1 for the other
            // format.
            String dateStr = "";
            if (context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate))) {
                dateStr = context.methods.getDayInfoWithName()[0];
            } else {
                dateStr = context.methods.getDayInfoWithName()[1];
            }

            String timeStr = "";
            // Indexes 0 and 2 give GMT and local time in 24-hour form; 1 and 3 are used otherwise.
            if (context.configSettings.getTimeFormat().equals(context.getResources().getString(R.string.hour24Time))) {
                String GMT = context.methods.getTimeInfo()[0];
                String Local = context.methods.getTimeInfo()[2];
                timeStr = GMT + "  Local " + Local;
            } else {
                String GMT = context.methods.getTimeInfo()[1];
                String Local = context.methods.getTimeInfo()[3];
                timeStr = GMT + "  Local " + Local;
            }

            // The maps link points at the user's truncated fix, while the UTM line above describes
            // the map centre.
            String googleMapsLink = "https://google.com/maps/place/" + myLocationLat + "," + myLocationLon;

            // Layout: address, blank line, Location, Time, Date and Altitude lines, a blank line,
            // then the link label and link.
            smsText = locationInfo.getText().toString();
            smsText = smsText + "\n";
            smsText = smsText + "\n";

            locationStr = "Location: " + utm + " UTM";
            locationStr = locationStr + "\n";
            smsText = smsText + locationStr;

            String timeFormat = "Time: GMT " + timeStr;
            timeFormat = timeFormat + "\n";
            smsText = smsText + timeFormat;

            String dateFormat = "Date: ";
            dateFormat =dateFormat + dateStr;
            dateFormat =dateFormat + "\n";
            smsText = smsText + dateFormat;

            String altitudeFormat = "Altitude: " + altitudeStr + " " + unitStr;
            altitudeFormat = altitudeFormat + "\n";
            smsText = smsText + altitudeFormat;

            smsText = smsText + "\n";

            String googleMapsLinkFormat = "Google maps link:";
            googleMapsLinkFormat = googleMapsLinkFormat + "\n";
            smsText = smsText + googleMapsLinkFormat;

            smsText = smsText + googleMapsLink;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // The finished text goes to the SMS task in onClick.
        return smsText;
    }

    private void rotateGoogleMapDirectionImg(float newBearing) {
        try {
            // Starts from the summed bearings and ends at the new map part plus the stored
            // panorama part; with a panorama bearing of 90 and map part -30 the arrow ends at 60
            // degrees, turning about its centre.
            Animation rotateAnim = new RotateAnimation(currentBearingStreetView + currentBearingGoogleMap, newBearing + currentBearingStreetView, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(200);
            rotateAnim.setRepeatCount(Animation.ABSOLUTE);
            // Fill-after keeps the arrow at the end angle; the next animation starts from the
            // stored sum so it lines up.
            rotateAnim.setFillAfter(true);

            directionImg.startAnimation(rotateAnim);

            // Only the map part is stored; the panorama part is kept by
            // rotateStreetViewDirectionImg.
            currentBearingGoogleMap = newBearing;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void rotateStreetViewDirectionImg(float newBearing) {
        try {
            // Mirror of the map version: the end angle is the new panorama bearing plus the stored
            // map part.
            Animation rotateAnim = new RotateAnimation(currentBearingGoogleMap + currentBearingStreetView, newBearing + currentBearingGoogleMap, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(200);
            rotateAnim.setRepeatCount(Animation.ABSOLUTE);
            rotateAnim.setFillAfter(true);

            directionImg.startAnimation(rotateAnim);

            // Only the panorama part is stored, so the next rotation from either source starts
            // from the right total.
            currentBearingStreetView = newBearing;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void setMapCenterLocation() {
        try {
            if (googleMap != null) {
                Projection projection = googleMap.getProjection();
                // The centre is taken from the bounding box of the visible region, which follows
                // the screen centre when the map is not tilted.
                LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
                centerLatLang = bounds.getCenter();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void setNavigatedPinInfo(PinsInfo pinsInfo) {
        try {
            // Pin sets without a name are shown by their stored date, formatted with the date
            // format setting.
            if (pinsInfo.name == null) {
                if (context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate))) {
                    // Index 0 of the converted date matches the month-day setting; index 1 is used
                    // for the other format.
                    String date = context.methods.convertLongToDate(pinsInfo.date)[0];
                    navigatedPinName.setText(date);
                } else {
                    String date = context.methods.convertLongToDate(pinsInfo.date)[1];
                    navigatedPinName.setText(date);
                }
            } else {
                String name = pinsInfo.name;
                navigatedPinName.setText(name);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void setPositionAndSizes() {
        try {
            // Screen size from the default display; the full height is stored for the drag limits
            // in onTouch.
            DisplayMetrics display = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(display);
            int deviceWidth = display.widthPixels;
            deviceHeight = display.heightPixels;

            // The top half starts at 45% of the screen: with a height of 2000 px it is 900 px.
            int upperHeight = (deviceHeight * 45) / 100;
            // Integer maths: 2000 × 2 / 170 = 23 px.
            int dividerHeight = (deviceHeight * 2) / 170;

            RelativeLayout.LayoutParams topHalfParams = (RelativeLayout.LayoutParams) topHalfLyt.getLayoutParams();
            topHalfParams.height = upperHeight;
            // The two halves overlap by the divider height through negative margins, top half at
            // its bottom and bottom half at its top.
            topHalfParams.setMargins(0, 0, 0, -dividerHeight);

            RelativeLayout.LayoutParams bottomHalfParams = (RelativeLayout.LayoutParams) bottomHalfLyt.getLayoutParams();
            bottomHalfParams.setMargins(0, -dividerHeight, 0, 0);

            // horLine has no width until layout, so the sizing waits for the first pre-draw pass.
            ViewTreeObserver vto = horLine.getViewTreeObserver();
            vto.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver obs = horLine.getViewTreeObserver();
                            // The listener removes itself so the sizing runs once and not on every
                            // frame.
                            if (obs.isAlive()) {
                                obs.removeOnPreDrawListener(this);
                            }

                            // The horizontal line's width sets the radius image width and each
                            // vertical line's height, making the grid square.
                            int horLineWidth = horLine.getWidth();

                            // The scale image is set to the same width as the line, which is the
                            // span the radius label measures.
                            LinearLayout.LayoutParams radiusParams = (LinearLayout.LayoutParams) radiusImg.getLayoutParams();
                            radiusParams.width = horLineWidth;
                            radiusImg.setLayoutParams(radiusParams);

                            LinearLayout.LayoutParams verLineOneParams = (LinearLayout.LayoutParams) verLineOne.getLayoutParams();
                            verLineOneParams.height = horLineWidth;
                            verLineOne.setLayoutParams(verLineOneParams);

                            LinearLayout.LayoutParams verLineTwoParams = (LinearLayout.LayoutParams) verLineTwo.getLayoutParams();
                            verLineTwoParams.height = horLineWidth;
                            verLineTwo.setLayoutParams(verLineTwoParams);

                            LinearLayout.LayoutParams verLineThreeParams = (LinearLayout.LayoutParams) verLineThree.getLayoutParams();
                            verLineThreeParams.height = horLineWidth;
                            verLineThree.setLayoutParams(verLineThreeParams);

                            LinearLayout.LayoutParams verLineFourParams = (LinearLayout.LayoutParams) verLineFour.getLayoutParams();
                            verLineFourParams.height = horLineWidth;
                            verLineFour.setLayoutParams(verLineFourParams);

                            LinearLayout.LayoutParams verLineFiveParams = (LinearLayout.LayoutParams) verLineFive.getLayoutParams();
                            verLineFiveParams.height = horLineWidth;
                            verLineFive.setLayoutParams(verLineFiveParams);

                            LinearLayout.LayoutParams verLineSixParams = (LinearLayout.LayoutParams) verLineSix.getLayoutParams();
                            verLineSixParams.height = horLineWidth;
                            verLineSix.setLayoutParams(verLineSixParams);

                            LinearLayout.LayoutParams verLineSevenParams = (LinearLayout.LayoutParams) verLineSeven.getLayoutParams();
                            verLineSevenParams.height = horLineWidth;
                            verLineSeven.setLayoutParams(verLineSevenParams);

                            LinearLayout.LayoutParams verLineEightParams = (LinearLayout.LayoutParams) verLineEight.getLayoutParams();
                            verLineEightParams.height = horLineWidth;
                            verLineEight.setLayoutParams(verLineEightParams);

                            LinearLayout.LayoutParams verLineNineParams = (LinearLayout.LayoutParams) verLineNine.getLayoutParams();
                            verLineNineParams.height = horLineWidth;
                            verLineNine.setLayoutParams(verLineNineParams);

                            LinearLayout.LayoutParams verLineTenParams = (LinearLayout.LayoutParams) verLineTen.getLayoutParams();
                            verLineTenParams.height = horLineWidth;
                            verLineTen.setLayoutParams(verLineTenParams);

                            LinearLayout.LayoutParams verLineElevenParams = (LinearLayout.LayoutParams) verLineEleven.getLayoutParams();
                            verLineElevenParams.height = horLineWidth;
                            verLineEleven.setLayoutParams(verLineElevenParams);

                            LinearLayout.LayoutParams verLineTwelveParams = (LinearLayout.LayoutParams) verLineTwelve.getLayoutParams();
                            verLineTwelveParams.height = horLineWidth;
                            verLineTwelve.setLayoutParams(verLineTwelveParams);

                            LinearLayout.LayoutParams verLineThirteenParams = (LinearLayout.LayoutParams) verLineThirteen.getLayoutParams();
                            verLineThirteenParams.height = horLineWidth;
                            verLineThirteen.setLayoutParams(verLineThirteenParams);

                            LinearLayout.LayoutParams verLineFourteenParams = (LinearLayout.LayoutParams) verLineFourteen.getLayoutParams();
                            verLineFourteenParams.height = horLineWidth;
                            verLineFourteen.setLayoutParams(verLineFourteenParams);

                            // Returning true lets the current frame draw with the new sizes.
                            return true;
                        }
                    }
            );
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void setVersion() {
        try {
            String month = context.methods.getMonth();
            String year = context.methods.getYear();

            // When the month or year is empty the version label is hidden instead of showing an
            // incomplete text.
            if (month.equals("") || year.equals("")) {
                streetViewVersion.setVisibility(View.GONE);
            } else {
                String versionStr = "Street View - " + month + " " + year;
                streetViewVersion.setText(versionStr);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void showOrHideNet() {
        try {
            // The grid is hidden only when both parts are visible; any other state shows both.
            if (verLineLyt.getVisibility() == View.VISIBLE && horLineLyt.getVisibility() == View.VISIBLE) {
                verLineLyt.setVisibility(View.GONE);
                horLineLyt.setVisibility(View.GONE);
            } else {
                verLineLyt.setVisibility(View.VISIBLE);
                horLineLyt.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Reverses hideViews when leaving navigate mode: free-mode controls are shown and the navigate
     * header hidden.
     */
    private void showViews() {
        try {
            libraryLyt.setVisibility(View.VISIBLE);
            settingsLyt.setVisibility(View.VISIBLE);
            locationInfoLyt.setVisibility(View.VISIBLE);
            setPinLyt.setVisibility(View.VISIBLE);
            searchLyt.setVisibility(View.VISIBLE);
            smsLyt.setVisibility(View.VISIBLE);
            streetViewVersion.setVisibility(View.VISIBLE);
            locationInfo.setVisibility(View.VISIBLE);
            // The navigate header is made INVISIBLE, the same way hideViews hides the free-mode
            // controls.
            navigatedPinLyt.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
