/*
 * Shows a Google map together with a compass image and a panel that lists the current position in
 * seven coordinate formats. Location fixes come through LocationProvider into onUpdateLocation,
 * which rounds and stores them and then calls updateCoordinates; that method puts the format saved
 * as selected in the header fields and the other formats in CoordinateRva. Clicks on the
 * fragment's own buttons zoom the map, cycle its layers, search for a place, recentre the camera,
 * share the header text or toggle the panel. While the panel is open, location updates are
 * ignored. Compass, location provider and MapView follow the fragment lifecycle: they are created
 * once and then started and stopped in onResume, onPause and onStop.
 */
package com.dordevex.smarttools.nova.barometer.map;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpslocations.utilities.Compass;
import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.dordevex.smarttools.nova.streetview.LocationProvider;
import com.dordevex.smarttools.nova.barometer.common.CoordinateConverter;
import com.dordevex.smarttools.nova.barometer.model.CoordinateInfo;
import com.dordevex.smarttools.nova.barometer.model.Enums;
import com.dordevex.smarttools.nova.barometer.model.TaskInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapFrg extends Fragment implements OnMapReadyCallback,
        View.OnClickListener
{

    //region Variables

    private LiActivity context;
    /**
     * Inflated only once and reused, so a later onCreateView returns the same view tree with the
     * same adapter.
     */
    private View rootView;
    private CoordinateRva coordinateRva;
    private MapView mapFragment;
    private GoogleMap googleMap;
    private LinearLayout showCoordinateLyt, searchLyt, plusLyt, minusLyt, shareBtn, layerLyt, locationLyt;
    private ImageView showCoordinateBtn;
    private TextView smsBtn;
    private ImageView compassImg;
    private TextView firstCoordinateType, firstCoordinateValue;
    private RecyclerView recyclerView;
    private LiveData<TaskInfo> taskInfoChanged;
    private Compass compass;
    /**
     * The last azimuth shown, so each compass animation starts where the previous one stopped.
     */
    private float currentAzimuth;
    private LocationProvider locationProvider;
    /**
     * Rounded down to six decimals, and 0,0 until the first accepted fix; onMapReady and the share
     * link read them directly.
     */
    double latitude, longitude;
    /**
     * False while the coordinate panel is expanded, which freezes the displayed coordinates until
     * the panel is collapsed.
     */
    private boolean isUpdateCoordinates = true;
    /**
     * Null until the first accepted fix; updateCoordinates does nothing while it is null.
     */
    private Location savedLocation;
    /**
     * Matched in onActivityResult to recognise the result of the place search screen.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 777;

    /**
     * Labels for the seven formats; each label is also the value stored as the selected type, and
     * the index order must match the coordinateValue array built in updateCoordinates.
     */
    private String[] coordinateType = {"Deg Min Secs", "Dec Mins Secs",
            "UTM", "Dec Degs", "Dec Degs Micro", "Dec Mins", "MGRS,USNG"};
    /**
     * Used only to swap the arrow drawable on the panel toggle button.
     */
    private Picasso picasso = Picasso.get();

    //endregion Variables

    //region Private Methods

    private void changeLayer() {
        // Cycles normal, satellite, terrain, hybrid and back to normal; any other map type, such
        // as none, is left as it is.
        try {
            if (googleMap != null) {
                int currentMapType = googleMap.getMapType();
                if (currentMapType == GoogleMap.MAP_TYPE_NORMAL) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (currentMapType == GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else if (currentMapType == GoogleMap.MAP_TYPE_TERRAIN) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if (currentMapType == GoogleMap.MAP_TYPE_HYBRID) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reacts to task messages from the host activity; only CoordinateSelected is handled, and only
     * when its data is a row view whose tag holds a CoordinateInfo.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case CoordinateSelected:
                        if (taskInfo.data instanceof View) {
                            CoordinateInfo currentCoordinateInfo = (CoordinateInfo) ((View) taskInfo.data).getTag();
                            ArrayList<CoordinateInfo> currentCoordinatesInfo = new ArrayList<>();
                            // The copy holds the same CoordinateInfo objects as the adapter, so
                            // setting isSelected below changes the adapter's own items.
                            currentCoordinatesInfo.addAll(coordinateRva.getAdapterItems());
                            for (int i = 0; i < currentCoordinatesInfo.size(); i++) {
                                CoordinateInfo coordinateInfo = currentCoordinatesInfo.get(i);
                                // Only the first item with a matching type is flagged, which is
                                // enough because the seven type labels are distinct.
                                if (coordinateInfo.type.equals(currentCoordinateInfo.type)) {
                                    coordinateInfo.isSelected = true;
                                    break;
                                }
                            }
                            coordinateRva.clear();
                            coordinateRva.addAll(currentCoordinatesInfo);
                            coordinateRva.notifyDataSetChanged();
                            // Saving the type here is what moves it to the header: the next
                            // updateCoordinates reads it back from the settings.
                            context.configSettings.setSelectedType(currentCoordinateInfo.type);
                            // Toggles the panel; when the animation ends it calls
                            // updateCoordinates, which rebuilds the list with the new selection.
                            showAllCoordinateLyt();
                        }
                        break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Each new azimuth goes straight to rotateCompass, and a failure is recorded without stopping
     * later readings.
     */
    private Compass.CompassListener getCompassListener() {
        return new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(float azimuth) {
                try {
                    rotateCompass(azimuth);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
    }

    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        return new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    // When updates are frozen, the fix is dropped completely, including
                    // savedLocation, so reopening the panel does not show stale data as new.
                    if (!isUpdateCoordinates) {
                        return;
                    }
                    // Only the very first accepted fix moves the camera; later fixes update the
                    // text but leave the map where the user put it.
                    boolean isFirstFix = savedLocation == null;
                    savedLocation = location;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Flooring to six decimals: 45.1234567 becomes 45123456.7, floors to 45123456
                    // and gives 45.123456; for negatives floor moves away from zero, so
                    // -73.9876543 gives -73.987655.
                    latitude = Math.floor(latitude * 1000000) / 1000000;
                    longitude = Math.floor(longitude * 1000000) / 1000000;
                    updateCoordinates();
                    if (isFirstFix) {
                        moveToMyLocation();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
    }

    private void mapZoomIn() {
        try {
            if (googleMap != null) {
                // Zooms by one whole level from the current camera zoom and animates to it.
                float currentZoom = googleMap.getCameraPosition().zoom;
                currentZoom = currentZoom + 1;
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(currentZoom));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void mapZoomOut() {
        try {
            if (googleMap != null) {
                float currentZoom = googleMap.getCameraPosition().zoom;
                currentZoom = currentZoom - 1;
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(currentZoom));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void moveToMyLocation() {
        try {
            if (googleMap != null) {
                // Uses the rounded fields, so before any fix this animates to 0,0 at zoom 16.
                LatLng target = new LatLng(latitude, longitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 16));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void moveToSelectedLocation(LatLng target) {
        try {
            // Recentres on the place chosen in the search screen at the same zoom as
            // moveToMyLocation.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 16));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Combines the header's selected coordinate text with a map place link built from the rounded
     * latitude and longitude, followed by a blank line; if anything throws, whatever was built so
     * far is returned.
     */
    private String prepareShareText() {
        String text = "";
        try {
            text += "Location: " + firstCoordinateValue.getText() + "\n";
            text += "Google maps link: " + "https://google.com/maps/place/" + latitude + "," + longitude + "\n";
            text += "\n";
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return text;
    }

    private void rotateCompass(float azimuth) {
        try {
            // Angles are negated so the image turns against the heading, which keeps its north
            // mark pointing north; the pivot is the image centre. Going from azimuth 30 to 45
            // animates from -30 to -45 degrees.
            RotateAnimation ra = new RotateAnimation(
                    -currentAzimuth,
                    -azimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(200);
            ra.setRepeatCount(0);
            // Fill-after keeps the image at the end rotation, since the view itself is never
            // rotated.
            ra.setFillAfter(true);
            compassImg.startAnimation(ra);
            // Saved only after the animation starts, so the next call begins from this angle.
            currentAzimuth = azimuth;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showAllCoordinateLyt() {
        try {
            final int drawable;
            final boolean updateEnabled;
            ValueAnimator slideAnimator;
            // A non-zero height means the panel is open: it shrinks by one coordinate_height,
            // shows the down arrow and re-enables updates. Otherwise it grows by the same amount,
            // shows the up arrow and freezes updates. The dimension is truncated to int.
            if (recyclerView.getHeight() > 0) {
                drawable = R.drawable.li_arrow_down_icon;
                updateEnabled = true;
                slideAnimator = ValueAnimator.ofInt(recyclerView.getLayoutParams().height, (int) (recyclerView.getLayoutParams().height - context.getResources().getDimension(R.dimen.coordinate_height)));
            } else {
                drawable = R.drawable.li_arrow_up_icon;
                updateEnabled = false;
                slideAnimator = ValueAnimator.ofInt(recyclerView.getLayoutParams().height, (int) (recyclerView.getLayoutParams().height + context.getResources().getDimension(R.dimen.coordinate_height)));
            }
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    picasso.load(drawable).into(showCoordinateBtn);
                    // The flag and arrow change only when the animation ends, so fixes keep
                    // updating the list while the panel slides.
                    isUpdateCoordinates = updateEnabled;
                    updateCoordinates();
                }
            });
            slideAnimator.setDuration(200);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    // Writing the layout height on every frame and requesting layout is what makes
                    // the panel visibly slide over the 200 ms.
                    recyclerView.getLayoutParams().height = value.intValue();
                    recyclerView.requestLayout();
                }
            });
            slideAnimator.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void updateCoordinates() {
        try {
            // Reads savedLocation rather than the fields, so it also works when called after an
            // animation with no new fix.
            if (savedLocation == null) {
                return;
            }

            double lat = savedLocation.getLatitude();
            double lng = savedLocation.getLongitude();
            // Repeats the six-decimal floor used in onUpdateLocation, so the text and the share
            // link agree.
            lat = Math.floor(lat * 1000000) / 1000000;
            lng = Math.floor(lng * 1000000) / 1000000;

            String coordinate1 = CoordinateConverter.degMinSecs(lat, true) + "    " + CoordinateConverter.degMinSecs(lng, false);
            String coordinate2 = CoordinateConverter.decDegs(lat) + "    " + CoordinateConverter.decDegs(lng);
            String coordinate3 = CoordinateConverter.decDegsMicro(lat, true) + "    " + CoordinateConverter.decDegsMicro(lng, false);
            String coordinate4 = CoordinateConverter.decMins(lat, true) + "    " + CoordinateConverter.decMins(lng, false);
            String coordinate5 = CoordinateConverter.decMinSecs(lat, true) + "    " + CoordinateConverter.decMinSecs(lng, false);
            String coordinate6 = CoordinateConverter.utmFromLatLon(lat, lng);
            String coordinate7 = CoordinateConverter.mgrsFromLatLon(lat, lng);
            // Same order as coordinateType
            String[] coordinateValue = new String[]{coordinate1, coordinate5, coordinate6, coordinate2, coordinate3, coordinate4, coordinate7};

            // The selected format is placed in the header and left out of the list, so the list
            // holds six rows, or all seven if the saved type matches none of the labels.
            ArrayList<CoordinateInfo> coordinatesInfo = new ArrayList<CoordinateInfo>();
            String selectedType = context.configSettings.getSelectedType();
            // Runs from 0 to 6 inclusive, one pass for each of the seven entries in coordinateType
            // and coordinateValue.
            for (int i = 0; i <= 6; i++) {
                CoordinateInfo currentCoordinateInfo = new CoordinateInfo();
                // An item is created on every pass but added only for the types that are not
                // selected.
                if (coordinateType[i].equals(selectedType)) {
                    firstCoordinateType.setText(coordinateType[i]);
                    firstCoordinateValue.setText(coordinateValue[i]);
                } else {
                    currentCoordinateInfo.type = coordinateType[i];
                    currentCoordinateInfo.value = coordinateValue[i];
                    currentCoordinateInfo.isSelected = false;
                    coordinatesInfo.add(currentCoordinateInfo);
                }
            }
            // The adapter's list is replaced as a whole, which also clears any isSelected flag set
            // by the observer.
            coordinateRva.clear();
            coordinateRva.addAll(coordinatesInfo);
            coordinateRva.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //endregion Private Methods

    //region Callbacks

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled or failed search falls through without moving the camera.
            if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // The camera moves only when the place has coordinates; the search requests
                    // every field, so the location is included.
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    LatLng target = place.getLatLng();
                    moveToSelectedLocation(target);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // The host must be a LiActivity; otherwise the cast fails, the error is recorded and
            // context stays null.
            this.context = (LiActivity) context;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(final View view) {

        try {
            // Disables the clicked view until the delayed task in finally re-enables it 200 ms
            // later, so a quick second tap is ignored.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.mapShowCoordinateLyt:
                    showAllCoordinateLyt();
                    break;
                case R.id.mapShareBtn:
                    String shareText = prepareShareText();
                    // The fragment builds the text, and the activity's scheduleTask carries out
                    // the share or SMS.
                    context.scheduleTask(Enums.LiveDataMsg.Share, shareText);
                    break;
                case R.id.mapSmsBtn:
                    String smsText = prepareShareText();
                    context.scheduleTask(Enums.LiveDataMsg.SMS, smsText);
                    break;
                case R.id.mapSearchLyt:
                    // Asks the search screen for every Place field.
                    List<Place.Field> fields = new ArrayList<>(Arrays.asList(Place.Field.values()));
                    Intent intent = new Autocomplete.IntentBuilder(
                            AutocompleteActivityMode.FULLSCREEN, fields)
                            .build(getActivity());
                    startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
                    break;
                case R.id.mapLayerLyt:
                    changeLayer();
                    break;
                case R.id.mapPlusLyt:
                    mapZoomIn();
                    break;
                case R.id.mapMinusLyt:
                    mapZoomOut();
                    break;
                case R.id.mapLocationLyt:
                    moveToMyLocation();
                    break;
                default:
                    break;
            }
            // Sent after every click that completes without an exception; if the action throws,
            // the broadcast is skipped.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // This Handler is bound to the calling thread's looper, which is the main thread for a
            // click, so the view is re-enabled on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        try {
            // Views, listeners and the adapter are set up only when rootView is first inflated.
            if (rootView == null) {
                rootView = inflater.inflate(
                        R.layout.li_fragment_map,
                        container,
                        false);
                showCoordinateLyt = rootView.findViewById(R.id.mapShowCoordinateLyt);
                showCoordinateLyt.setOnClickListener(this);
                showCoordinateBtn = rootView.findViewById(R.id.mapShowCoordinateBtn);
                shareBtn = rootView.findViewById(R.id.mapShareBtn);
                shareBtn.setOnClickListener(this);
                smsBtn = rootView.findViewById(R.id.mapSmsBtn);
                smsBtn.setOnClickListener(this);
                firstCoordinateType = rootView.findViewById(R.id.mapFirstCoordinateType);
                firstCoordinateValue = rootView.findViewById(R.id.mapFirstCoordinateValue);
                compassImg = rootView.findViewById(R.id.mapCompass);
                searchLyt = rootView.findViewById(R.id.mapSearchLyt);
                searchLyt.setOnClickListener(this);
                layerLyt = rootView.findViewById(R.id.mapLayerLyt);
                layerLyt.setOnClickListener(this);
                plusLyt = rootView.findViewById(R.id.mapPlusLyt);
                plusLyt.setOnClickListener(this);
                minusLyt = rootView.findViewById(R.id.mapMinusLyt);
                minusLyt.setOnClickListener(this);
                locationLyt = rootView.findViewById(R.id.mapLocationLyt);
                locationLyt.setOnClickListener(this);

                //region Init RecyclerView

                coordinateRva = new CoordinateRva(context);
                recyclerView = rootView.findViewById(R.id.mapRecyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // Fixed size is declared even though the panel height animates, because that
                // height is set from the fragment and not by the adapter's contents.
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(coordinateRva);

                //endregion Init RecyclerView
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
            if (mapFragment != null) {
                mapFragment.onLowMemory();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Keeping the map lets the zoom, layer and camera methods work; they check for null
            // because clicks can arrive before the map is ready.
            this.googleMap = googleMap;
            // The location layer is turned on only when a location permission has been granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                this.googleMap.setMyLocationEnabled(true);
            // The built-in location button and compass are turned off; the fragment has its own
            // location button and compass image.
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            // Before the first fix latitude and longitude are still 0,0; the first accepted fix
            // then moves the camera to the real position.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .tilt(65.5f)
                    .zoom(16)
                    .build();
            this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (mapFragment != null) {
                mapFragment.onPause();
            }
            compass.stop();
            locationProvider.stop();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (mapFragment != null) {
                mapFragment.onResume();
            }
            // The observer is registered once, with the activity as lifecycle owner, so it is not
            // added again on each resume.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }
            // The location provider and the compass are each created once with their listeners;
            // after that every resume only starts them again.
            if (locationProvider == null) {
                locationProvider = new LocationProvider(context);
                LocationProvider.LocationProviderListener locationProviderListener = getLocationProviderListener();
                locationProvider.setListener(locationProviderListener);
            }
            if (compass == null) {
                compass = new Compass(context);
                Compass.CompassListener listener = getCompassListener();
                compass.setListener(listener);
            }
            compass.start();
            locationProvider.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            if (mapFragment != null) {
                mapFragment.onStart();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            if (mapFragment != null) {
                mapFragment.onStop();
            }
            compass.stop();
            locationProvider.stop();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // Initialize map view
            if (googleMap == null) {
                // Runs only while no map has arrived; getMapAsync later calls onMapReady, which
                // sets googleMap.
                mapFragment = view.findViewById(R.id.mapMapView);
                mapFragment.onCreate(savedInstanceState);
                // The MapView is resumed here on first creation; later lifecycle events but destroy
                // are forwarded from the fragment callbacks, as the host shows it again in this view.
                mapFragment.onResume();
                mapFragment.getMapAsync(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //endregion Callbacks
}
