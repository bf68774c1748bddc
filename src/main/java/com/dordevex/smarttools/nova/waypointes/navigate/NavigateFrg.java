/*
 * Runs a navigation screen that shows a Google map with a compass dial, one target pin, a grid
 * overlay, and readouts of distance and bearing to the pin and to the map centre. Position comes
 * from two sources: GPS updates in onLocationChanged and the map's blue-dot layer in
 * onMyLocationChange. Both write myLocationLat/myLocationLon, cut to six decimals, and every later
 * distance, bearing and connection line reads those fields. The hosting activity sends commands
 * through an observed LiveData of TaskInfo, and prepareToSetPin also stores new pins in the
 * activity's pinsHashMap, pinsArray and saved settings. Compass and GPS updates start in onResume
 * and stop in onPause and onStop.
 */
package com.dordevex.smarttools.nova.waypointes.navigate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpslocations.utilities.Compass;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.common.Enums;
import com.dordevex.smarttools.nova.waypointes.model.TaskInfo;
import com.dordevex.smarttools.nova.waypointes.model.WayPointInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The fragment is itself the handler for map, click, marker-drag, camera and GPS callbacks, so
 * each listener registration in onMapReady, onCreateView and initLocationListener passes this.
 */
public class NavigateFrg extends Fragment implements OnMapReadyCallback, View.OnClickListener, LocationListener, GoogleMap.OnCameraChangeListener
        , GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener
        , GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraMoveListener {

    /**
     * Hosting activity, cast in onAttach; nearly every method reaches its configSettings, methods,
     * commonUtility and pin collections through it, so a host of another type leaves it null.
     */
    private WayPointsMainActivity context;
    private View rootView;
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Vertical and horizontal strips of the grid overlay, sized from the grid width in setSizes.
     */
    private LinearLayout netLineVerLyt, horLineOne, horLineTwo, horLineThree, horLineFour, horLineFive;
    private RelativeLayout mapNet, compassLyt;
    private LinearLayout netLyt, layerLyt, minusLyt, plusLyt, locationLyt;
    private Compass compass;
    private ImageView compassImg, arrowImg, radiusImg, aimImg;
    private TextView distanceTxt, angelTxt, aimDistanceTxt, aimDegreeTxt, radiusTxt, aimLocationTxt, desNameTxt;
    /**
     * The pin on the map; setPin clears the whole map before adding it, so at most one pin is
     * drawn at a time.
     */
    private Marker marker;
    /**
     * Line from the current position to the pin, replaced by each setPinConnectionLine call and
     * removed while the pin is dragged.
     */
    private Polyline polyline;
    private LocationManager locationManager;
    /**
     * Position of the current pin, or null when none is set; onMyLocationChange redraws the line
     * only when it is set, and onMarkerDragEnd reads it as the old position before moving it.
     */
    private LatLng latLngPin;
    /**
     * currentAzimuth is the dial angle last animated to; currentAzimuthArrow is the arrow's last
     * end angle; pinAngle is the bearing to the pin, 0 to 360 degrees clockwise from north.
     */
    private float currentAzimuth, currentAzimuthArrow, pinAngle;
    /**
     * Rebuilt on each GPS fix; the compass listener adds its declination to the azimuth when true
     * north is selected. It stays null until the first fix, and then no correction is applied.
     */
    public GeomagneticField geomagneticField;
    /**
     * Armed by the PinUseMap message and cleared by the next map click, which then places the pin.
     */
    private boolean setPinByClick = false;
    /**
     * isPinDragging suppresses drawing the connection line during a drag; isPinMarked lets compass
     * updates rotate the arrow; isMoveToMyLocation is a pending request that initLocationListener
     * carries out.
     */
    private boolean isPinDragging = false, isPinMarked = false, isMoveToMyLocation = false;
    /**
     * Current position in degrees, floored to six decimals; both are 0.0 until the first fix, so
     * the first camera move and any bearing before that use latitude 0, longitude 0.
     */
    private double myLocationLat, myLocationLon;
    /**
     * pinTitle is the name of the current pin, reused by UpdatePinColor; pinNameByClick holds the
     * name waiting for the next map click.
     */
    private String pinTitle, pinNameByClick;
    /**
     * Fetched from the activity and observed only once, on the first onResume, so later resumes do
     * not add a second observer.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    private Gson gson;
    /**
     * Last camera position seen by onCameraChange, replayed when the units change so the scale
     * text is recomputed.
     */
    private CameraPosition cameraPosition;
    /**
     * Waypoint held while waitGoogleMapForPinRunnable waits for the map to become ready.
     */
    private WayPointInfo savedWayPointInfo;

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // Throws ClassCastException for any other host; the exception is recorded and context
            // stays null.
            this.context = (WayPointsMainActivity) context;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView survives view destruction, so inflating, finding views and wiring listeners
        // happen only once per fragment instance, and later calls return the same view tree.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.wp_fragment_navigate, container, false);
                gson = new Gson();
                mapNet = (RelativeLayout) rootView.findViewById(R.id.navigateMapNet);
                radiusTxt = (TextView) rootView.findViewById(R.id.navigateRadiusTxt);
                radiusImg = (ImageView) rootView.findViewById(R.id.navigateRadiusImg);
                compassLyt = (RelativeLayout) rootView.findViewById(R.id.navigateCompassLyt);
                compassImg = (ImageView) rootView.findViewById(R.id.navigateCompassImg);
                arrowImg = (ImageView) rootView.findViewById(R.id.navigateArrowImg);
                distanceTxt = (TextView) rootView.findViewById(R.id.navigateDistanceTxt);
                angelTxt = (TextView) rootView.findViewById(R.id.navigateAngelTxt);
                desNameTxt = (TextView) rootView.findViewById(R.id.navigationDesNameTxt);
                aimImg = (ImageView) rootView.findViewById(R.id.navigateAimImg);
                aimLocationTxt = (TextView) rootView.findViewById(R.id.navigateAimLocationTxt);
                aimDistanceTxt = (TextView) rootView.findViewById(R.id.navigateAimDistanceTxt);
                aimDegreeTxt = (TextView) rootView.findViewById(R.id.navigateAimDegreeTxt);
                netLineVerLyt = (LinearLayout) rootView.findViewById(R.id.navigateNetLineVerLyt);
                horLineOne = (LinearLayout) rootView.findViewById(R.id.navigateHorLineOne);
                horLineTwo = (LinearLayout) rootView.findViewById(R.id.navigateHorLineTwo);
                horLineThree = (LinearLayout) rootView.findViewById(R.id.navigateHorLineThree);
                horLineFour = (LinearLayout) rootView.findViewById(R.id.navigateHorLineFour);
                horLineFive = (LinearLayout) rootView.findViewById(R.id.navigateHorLineFive);
                layerLyt = (LinearLayout) rootView.findViewById(R.id.navigateLayerLyt);
                layerLyt.setOnClickListener(this);
                netLyt = (LinearLayout) rootView.findViewById(R.id.navigateMapLyt);
                netLyt.setOnClickListener(this);
                plusLyt = (LinearLayout) rootView.findViewById(R.id.navigatePlusLyt);
                plusLyt.setOnClickListener(this);
                minusLyt = (LinearLayout) rootView.findViewById(R.id.navigateMinusLyt);
                minusLyt.setOnClickListener(this);
                locationLyt = (LinearLayout) rootView.findViewById(R.id.navigateLocationLyt);
                locationLyt.setOnClickListener(this);
                // The compass gets its listener here, but it only starts delivering azimuths after
                // compass.start() in onResume.
                compass = new Compass(context);
                Compass.CompassListener compassListener = getCompassListener();
                compass.setListener(compassListener);
                // Sizes depend on measured dimensions, so setSizes registers pre-draw callbacks
                // instead of reading sizes now, while they are still zero.
                setSizes();
                // Kept for onResume, onPause and onStop, which register and remove this fragment
                // as a GPS listener.
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception e) {
            }
        }
        return rootView;
    }

    /**
     * Dispatches each command from the activity on its liveDataMsg; the shape of taskInfo.data
     * depends on the message and is checked with instanceof before casting.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    // Only sets a flag; the camera moves in initLocationListener on the next
                    // resume, after the last known position has been loaded.
                    case GoToMyLocation:
                        isMoveToMyLocation = true;
                        break;
                    case NavigatePin:
                        if (taskInfo.data instanceof WayPointInfo) {
                            // A pending wait for the map is cancelled first, so only the most
                            // recent waypoint is placed.
                            waitGoogleMapForPinHandler.removeCallbacks(waitGoogleMapForPinRunnable);
                            WayPointInfo wayPointInfo = (WayPointInfo) taskInfo.data;
                            if (googleMap != null) {
                                // The waypoint stores its position as "lat,lon"; for example
                                // "45.5,-73.6" gives latitude 45.5 and longitude -73.6.
                                String[] latLngArr = wayPointInfo.latLng.split(",");
                                double lat = Double.parseDouble(latLngArr[0]);
                                double lon = Double.parseDouble(latLngArr[1]);
                                LatLng latLng = new LatLng(lat, lon);
                                setPin(latLng, wayPointInfo.name);
                                setPinDistance(latLng);
                                setAngel(myLocationLat, myLocationLon, latLng.latitude, latLng.longitude);
                            } else {
                                // Without a map the waypoint is kept and the runnable is first
                                // tried after 2000 ms; it then retries every 1000 ms until the map
                                // exists.
                                savedWayPointInfo = wayPointInfo;
                                waitGoogleMapForPinHandler.postDelayed(waitGoogleMapForPinRunnable, 2000);
                            }
                        }
                        break;
                    case UpdatePinColor:
                        // Redraws the pin and line so they pick up the pointer type now set in
                        // configSettings; setPin reads the colour choice on every call.
                        if (pinTitle != null && latLngPin != null) {
                            setPin(latLngPin, pinTitle);
                            setPinConnectionLine(new LatLng(myLocationLat, myLocationLon), latLngPin);
                        }
                        break;
                    case UpdateUnits:
                        // Replays the stored camera position so the scale text and pin distance
                        // are shown again in the new units.
                        onCameraChange(cameraPosition);
                        setPinDistance(latLngPin);
                        break;
                    case SetLongClickPin:
                        // The data is a two-element array: the pin name at index 0 and its LatLng
                        // at index 1.
                        if (taskInfo.data instanceof Object[]) {
                            Object[] objects = (Object[]) taskInfo.data;
                            String pinName = (String) objects[0];
                            LatLng latLng = (LatLng) objects[1];
                            prepareToSetPin(latLng, pinName);
                        }
                        break;
                    case PinUseMap:
                        if (taskInfo.data instanceof String) {
                            String pinName = (String) taskInfo.data;
                            // The pin is not placed yet; the name waits until onMapClick receives
                            // the next tap.
                            pinNameByClick = pinName;
                            setPinByClick = true;
                        }
                        break;
                    case PinCurrentLocation:
                        if (taskInfo.data instanceof String) {
                            String pinName = (String) taskInfo.data;
                            // Uses the stored, floored position, so before any fix the pin lands
                            // at 0,0.
                            LatLng latLng = new LatLng(myLocationLat, myLocationLon);
                            prepareToSetPin(latLng, pinName);
                        }
                        break;
                    case AddMark:
                        context.commonUtility.showAddWayPointFromDialog();
                        // Removes the current pin and line; latLngPin is cleared only inside the
                        // polyline branch, the same way onMapLongClick does it.
                        if (marker != null)
                            marker.remove();
                        if (polyline != null) {
                            polyline.remove();
                            latLngPin = null;
                        }
                        angelTxt.setText("");
                        distanceTxt.setText("");
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The map is created only until onMapReady has stored googleMap; mapView.onResume is
            // called at once so it starts rendering, and getMapAsync later calls onMapReady.
            if (googleMap == null) {
                mapView = (MapView) view.findViewById(R.id.navigateMap);
                mapView.onCreate(savedInstanceState);
                mapView.onResume();
                mapView.getMapAsync(this);
            }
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
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // The observer is tied to the activity's lifecycle, not the fragment's, so
                // commands keep arriving while the activity is active, even when this fragment is
                // paused.
                taskInfoChanged.observe(context, taskInfoObserver);
            }
            // Restarts the compass stopped in onPause or onStop, then loads the last known
            // position and registers for GPS updates.
            compass.start();
            initLocationListener();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (mapView != null)
                mapView.onPause();
            // Stops sensor and GPS updates while the screen is not in front; onStop repeats both
            // calls.
            compass.stop();
            locationManager.removeUpdates(this);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            compass.stop();
            locationManager.removeUpdates(this);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Each pre-draw listener removes itself on its first call, so sizing runs once, after the
     * first layout. Both return true so that frame is still drawn.
     */
    private void setSizes() {
        try {
            compassLyt.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (compassLyt.getViewTreeObserver().isAlive()) {
                        compassLyt.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    int height = compassLyt.getHeight();
                    // Dial, arrow and padding scale from the compass container height; a height of
                    // 500 px gives a 450 px dial, a 230 px arrow and 45 px of bottom padding.
                    int compassSize = (height * 90) / 100;
                    int arrowSize = (height * 46) / 100;
                    int arrowPadding = (height * 9) / 100;
                    RelativeLayout.LayoutParams compassLP = (RelativeLayout.LayoutParams) compassImg.getLayoutParams();
                    compassLP.height = compassSize;
                    compassLP.width = compassSize;
                    compassImg.setLayoutParams(compassLP);
                    RelativeLayout.LayoutParams arrowLP = (RelativeLayout.LayoutParams) arrowImg.getLayoutParams();
                    arrowLP.height = arrowSize;
                    arrowLP.width = arrowSize;
                    arrowImg.setLayoutParams(arrowLP);
                    arrowImg.setPadding(0, 0, 0, arrowPadding);
                    return true;
                }
            });
            netLineVerLyt.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (netLineVerLyt.getViewTreeObserver().isAlive()) {
                        netLineVerLyt.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // The grid is measured in one width w: the aim image is w/2 square, the first
                    // and fifth horizontal strips are w/2 high and the middle three are w high; w
                    // = 120 gives 60, 60, 120, 120, 120 and 60.
                    int width = netLineVerLyt.getWidth();
                    int halfWidth = width / 2;
                    RelativeLayout.LayoutParams aimImgLP = (RelativeLayout.LayoutParams) aimImg.getLayoutParams();
                    aimImgLP.width = halfWidth;
                    aimImgLP.height = halfWidth;
                    LinearLayout.LayoutParams radiusImgLP = (LinearLayout.LayoutParams) radiusImg.getLayoutParams();
                    radiusImgLP.width = width;
                    radiusImg.setLayoutParams(radiusImgLP);
                    LinearLayout.LayoutParams horLineOneLP = (LinearLayout.LayoutParams) horLineOne.getLayoutParams();
                    horLineOneLP.height = halfWidth;
                    horLineOne.setLayoutParams(horLineOneLP);
                    LinearLayout.LayoutParams horLineTwoLP = (LinearLayout.LayoutParams) horLineTwo.getLayoutParams();
                    horLineTwoLP.height = width;
                    horLineTwo.setLayoutParams(horLineTwoLP);
                    LinearLayout.LayoutParams horLineThreeLP = (LinearLayout.LayoutParams) horLineThree.getLayoutParams();
                    horLineThreeLP.height = width;
                    horLineThree.setLayoutParams(horLineThreeLP);
                    LinearLayout.LayoutParams horLineFourLP = (LinearLayout.LayoutParams) horLineFour.getLayoutParams();
                    horLineFourLP.height = width;
                    horLineFour.setLayoutParams(horLineFourLP);
                    LinearLayout.LayoutParams horLineFiveLP = (LinearLayout.LayoutParams) horLineFive.getLayoutParams();
                    horLineFiveLP.height = halfWidth;
                    horLineFive.setLayoutParams(horLineFiveLP);
                    return true;
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Each azimuth is first corrected to true north if selected, then turns the dial, and turns
     * the pin arrow only while isPinMarked is true.
     */
    private Compass.CompassListener getCompassListener() {
        return new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(float azimuth) {
                // Declination is added only when the north setting equals the trueNorth string
                // resource; any other value keeps the magnetic azimuth.
                if (context.configSettings.getNorth().equals(context.getResources().getString(R.string.trueNorth))) {
                    if (geomagneticField != null)
                        azimuth += context.navigateFrg.geomagneticField.getDeclination();
                }
                adjustArrow(azimuth);
                if (isPinMarked)
                    rotateArrowImg(azimuth);
            }
        };
    }

    /**
     * The dial turns by the negative azimuth so its north mark stays toward north; facing 30
     * degrees rotates it to -30. fillAfter keeps the end angle after the 200 ms animation.
     */
    private void adjustArrow(float azimuth) {
        try {
            Animation an = new RotateAnimation(-currentAzimuth, -azimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            an.setDuration(200);
            an.setRepeatCount(0);
            an.setFillAfter(true);
            compassImg.startAnimation(an);
            // Stored as the start angle of the next animation, so each animation continues from
            // where the last one ended.
            currentAzimuth = azimuth;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows or hides the grid overlay; any state other than VISIBLE, GONE or INVISIBLE, is
     * switched to VISIBLE.
     */
    private void showHideNet() {
        try {
            if (mapNet.getVisibility() == View.VISIBLE)
                mapNet.setVisibility(View.GONE);
            else
                mapNet.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Cycles normal, satellite, terrain, hybrid, then back to normal; any other map type is left
     * unchanged.
     */
    private void changeLayer() {
        try {
            if (googleMap != null) {
                int type = googleMap.getMapType();
                if (type == GoogleMap.MAP_TYPE_NORMAL) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (type == GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else if (type == GoogleMap.MAP_TYPE_TERRAIN) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if (type == GoogleMap.MAP_TYPE_HYBRID) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void mapZoomIn() {
        try {
            if (googleMap != null) {
                // Animates one zoom level in from the current camera zoom; mapZoomOut below does
                // the same one level out.
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom + 1));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void mapZoomOut() {
        try {
            if (googleMap != null) {
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(googleMap.getCameraPosition().zoom - 1));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // The tapped control is disabled and re-enabled 200 ms later in finally, so a quick
            // double tap does not run the action twice, even if the action throws.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.navigateMapLyt:
                    showHideNet();
                    break;
                case R.id.navigateLayerLyt:
                    changeLayer();
                    break;
                case R.id.navigatePlusLyt:
                    mapZoomIn();
                    break;
                case R.id.navigateMinusLyt:
                    mapZoomOut();
                    break;
                case R.id.navigateLocationLyt:
                    moveToMyLocation();
                    break;
                default:
                    break;
            }
            // A local SHOW_AD broadcast is sent after every click that reaches this point,
            // whatever control was tapped.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    /**
     * The 0-to-0 rotation is used as a 200 ms timer: isPinMarked is false while it runs and true
     * at its end, so compass updates rotate the arrow only afterwards, starting from the stored
     * angle.
     */
    private void setArrowImgAngle(float angle) {
        try {
            Animation animation = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isPinMarked = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isPinMarked = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(200);
            animation.setRepeatCount(0);
            animation.setFillAfter(true);
            arrowImg.startAnimation(animation);
            // Both fields take the new bearing, so the next rotateArrowImg starts its animation
            // from it.
            currentAzimuthArrow = angle;
            pinAngle = angle;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The arrow points to the pin relative to the top of the phone: pin bearing 90 and heading 30
     * give 60, and heading 120 gives -30.
     */
    private void rotateArrowImg(float azimuth) {
        try {
            Animation animation = new RotateAnimation(currentAzimuthArrow, pinAngle - azimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            animation.setDuration(200);
            animation.setRepeatCount(0);
            animation.setFillAfter(true);
            arrowImg.startAnimation(animation);
            // The end angle is kept so the next compass update animates on from it.
            currentAzimuthArrow = pinAngle - azimuth;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void moveToMyLocation() {
        try {
            if (googleMap != null) {
                LatLng currentPosition = new LatLng(myLocationLat, myLocationLon);
                // Zoom 16 matches the first camera move in onMapReady; the target is the stored
                // position, so it is 0,0 before any fix.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 16.0f));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    // Great-circle bearing from my location to the marker, for the text and the arrow rotation
    private void setAngel(double myLat, double myLon, double markerLat, double markerLon) {
        try {
            // Math's trig functions take radians, so all four coordinates are converted before the
            // bearing formula.
            double fLat = Math.toRadians(myLat);
            double fLong = Math.toRadians(myLon);
            double tLat = Math.toRadians(markerLat);
            double tLong = Math.toRadians(markerLon);
            // The bearing is normalised into 0..360 with (+360) % 360, clockwise from north: a
            // target due east gives 90.
            double degree = (Math.toDegrees(Math.atan2(Math.sin(tLong - fLong) * Math.cos(tLat),
                    Math.cos(fLat) * Math.sin(tLat) - Math.sin(fLat) * Math.cos(tLat) * Math.cos(tLong - fLong))) + 360) % 360;
            // The cast truncates, so 89.9 shows as "89 deg"; the info window adds this text to the
            // pin snippet.
            angelTxt.setText(((int) degree) + " deg");
            // Sets the arrow's bearing and starts the timer that later lets compass updates rotate
            // it.
            setArrowImgAngle((float) degree);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Does nothing while the pin is dragged or when there is no destination; otherwise it replaces
     * the previous line with a new one.
     */
    private void setPinConnectionLine(LatLng origin, LatLng dest) {
        try {
            if (isPinDragging)
                return;
            if (dest == null)
                return;
            int color;
            // Pointer type 0 is yellow, 1 green, 2 red and any other value blue; setPin and the
            // info window use the same mapping for icon and text.
            if (context.configSettings.getPointerType() == 0) {
                color = context.getResources().getColor(R.color.pin_yellow);
            } else if (context.configSettings.getPointerType() == 1) {
                color = context.getResources().getColor(R.color.pin_green);
            } else if (context.configSettings.getPointerType() == 2) {
                color = context.getResources().getColor(R.color.pin_red);
            } else {
                color = context.getResources().getColor(R.color.pin_blue);
            }

            if (polyline != null)
                polyline.remove();
            // A geodesic line follows the great-circle path, so long lines curve on the flat map,
            // like the bearing computed in setAngel.
            polyline = googleMap.addPolyline(new PolylineOptions().add(origin, dest)
                    .geodesic(true).width(5.0f).color(color));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Distance from the current position to the pin, shown with one decimal in metres ("M") or
     * feet ("F").
     */
    private void setPinDistance(LatLng latLng) {
        try {
            Location locationA = new Location("");
            locationA.setLatitude(myLocationLat);
            locationA.setLongitude(myLocationLon);
            Location locationB = new Location("");
            locationB.setLatitude(latLng.latitude);
            locationB.setLongitude(latLng.longitude);
            // distanceTo returns metres; the imperial branch multiplies by 3.28084 feet per metre.
            float distance = locationB.distanceTo(locationA);
            String distanceStr, unit;
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                distanceStr = String.valueOf(distance);
                unit = "M";
            } else {
                // toPlainString writes the feet value without exponent notation, so the cut at the
                // decimal point below finds the point.
                distanceStr = BigDecimal.valueOf(distance * 3.28084).toPlainString();
                unit = "F";
            }
            if (distanceStr.contains(".")) {
                // Keeps one digit after the point without rounding: "123.456" becomes "123.4".
                distanceStr = distanceStr.substring(0, distanceStr.indexOf(".") + 2);
            }
            distanceTxt.setText(distanceStr + " " + unit);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Reads the centre of the visible bounds and fills the aim readouts: formatted coordinates,
     * distance from the current position and bearing.
     */
    private void setMapCenterLocation() {
        try {
            if (googleMap != null) {
                VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
                LatLng latLng = visibleRegion.latLngBounds.getCenter();
                String aimLatLngStr = context.methods.getCoordinateByFormat(latLng.latitude, latLng.longitude);
                aimLocationTxt.setText(aimLatLngStr);
                setAimDistance(latLng);
                setAimAngel(myLocationLat, myLocationLon, latLng.latitude, latLng.longitude);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Same calculation as setPinDistance, but only the whole part is kept and the units are lower
     * case: 123.9 m shows as "FROM ME: 123m".
     */
    private void setAimDistance(LatLng latLng) {
        try {
            Location locationA = new Location("");
            locationA.setLatitude(myLocationLat);
            locationA.setLongitude(myLocationLon);
            Location locationB = new Location("");
            locationB.setLatitude(latLng.latitude);
            locationB.setLongitude(latLng.longitude);
            float distance = locationB.distanceTo(locationA);
            String distanceStr, unit;
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                distanceStr = String.valueOf(distance);
                unit = "m";
            } else {
                distanceStr = BigDecimal.valueOf(distance * 3.28084).toPlainString();
                unit = "ft";
            }
            if (distanceStr.contains(".")) {
                // Cuts at the decimal point without rounding, so 1234.99 becomes "1234".
                distanceStr = distanceStr.substring(0, distanceStr.indexOf("."));
            }
            aimDistanceTxt.setText("FROM ME: " + distanceStr + unit);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Same bearing formula as setAngel, but the result only goes to the aim text and does not move
     * the arrow.
     */
    private void setAimAngel(double myLat, double myLon, double markerLat, double markerLon) {
        try {
            double fLat = Math.toRadians(myLat);
            double fLong = Math.toRadians(myLon);
            double tLat = Math.toRadians(markerLat);
            double tLong = Math.toRadians(markerLon);
            double degree = (Math.toDegrees(Math.atan2(Math.sin(tLong - fLong) * Math.cos(tLat),
                    Math.cos(fLat) * Math.sin(tLat) - Math.sin(fLat) * Math.cos(tLat) * Math.cos(tLong - fLong))) + 360) % 360;
            aimDegreeTxt.setText(((int) degree) + "deg");
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Computes the scale text: one fifth of the longer visible span, measured between the
     * midpoints of opposite edges.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        try {
            // Kept so the UpdateUnits command can run this method again with the last known
            // camera.
            this.cameraPosition = cameraPosition;
            VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
            LatLng farRight = visibleRegion.farRight;
            LatLng farLeft = visibleRegion.farLeft;
            LatLng nearRight = visibleRegion.nearRight;
            LatLng nearLeft = visibleRegion.nearLeft;
            float[] distanceWidth = new float[2];
            // distanceBetween writes the distance in metres into element 0 of the array; this one
            // runs from the middle of the right edge to the middle of the left edge.
            Location.distanceBetween((farRight.latitude + nearRight.latitude) / 2, (farRight.longitude + nearRight.longitude) / 2,
                    (farLeft.latitude + nearLeft.latitude) / 2, (farLeft.longitude + nearLeft.longitude) / 2, distanceWidth);
            float[] distanceHeight = new float[2];
            Location.distanceBetween((farRight.latitude + farLeft.latitude) / 2, (farRight.longitude + farLeft.longitude) / 2,
                    (nearRight.latitude + nearLeft.latitude) / 2, (nearRight.longitude + nearLeft.longitude) / 2, distanceHeight);
            float distance;
            // The larger span decides; a view 2000 m wide and 3500 m high gives 3500 / 5 = 700 and
            // shows "700 M".
            if (distanceWidth[0] > distanceHeight[0]) {
                distance = distanceWidth[0] / 5.0f;
            } else {
                distance = distanceHeight[0] / 5.0f;
            }
            String distanceStr, unit;
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                distanceStr = String.valueOf(distance);
                if (distanceStr.contains(".")) {
                    distanceStr = distanceStr.substring(0, distanceStr.indexOf("."));
                }
                unit = "M";
            } else {
                // Converted to feet and truncated: 700 m becomes 2296.588 and shows as "2296 FT".
                distanceStr = String.valueOf(distance * 3.28084);
                if (distanceStr.contains(".")) {
                    distanceStr = distanceStr.substring(0, distanceStr.indexOf("."));
                }
                unit = "FT";
            }
            radiusTxt.setText(distanceStr + " " + unit);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // The map reference is stored first; many handlers check googleMap for null to learn
            // whether the map is ready.
            this.googleMap = googleMap;
            // The blue-dot layer also feeds onMyLocationChange, the second source of position next
            // to the GPS listener. The layer is enabled only when a location permission has been
            // granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                this.googleMap.setMyLocationEnabled(true);
            // The built-in location button and toolbar are turned off; the fragment's own location
            // control moves the camera through moveToMyLocation.
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            this.googleMap.setOnCameraChangeListener(this);
            this.googleMap.setOnMyLocationChangeListener(this);
            this.googleMap.setOnMapLongClickListener(this);
            this.googleMap.setOnMapClickListener(this);
            this.googleMap.setOnMarkerDragListener(this);
            // Pin info windows come from MyInfoWindowAdapter, which shows the title, the snippet
            // and the bearing text in the pin colour.
            this.googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
            this.googleMap.setOnCameraMoveListener(this);
            // Uses the stored position, so if no fix has arrived yet the camera goes to 0,0 at
            // zoom 16.
            LatLng latLng = new LatLng(myLocationLat, myLocationLon);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Removes the current pin, line and readouts, then opens the pin-title dialog for the pressed
     * position.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        try {
            if (marker != null)
                marker.remove();
            if (polyline != null) {
                polyline.remove();
                latLngPin = null;
            }
            angelTxt.setText("");
            distanceTxt.setText("");
            context.commonUtility.showPinTitleDialog(context.getResources().getString(R.string.setPinUseMap), true, latLng);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        try {
            // The flag is cleared before placing the pin, so each PinUseMap command places exactly
            // one pin on the next tap.
            if (setPinByClick) {
                setPinByClick = false;
                prepareToSetPin(latLng, pinNameByClick);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Places a pin and records it as a waypoint in the activity's map, list and saved settings,
     * then refreshes the distance text.
     */
    private void prepareToSetPin(LatLng latLng, String pinName) {
        try {
            // An existing entry at exactly the same position is deleted first, so pinning a spot
            // again replaces its record.
            if (context.methods.checkIfLocationExists(latLng)) {
                context.methods.deleteLocation(latLng);
            }
            // The saved notice is shown only while getSaveInfoNotify returns false.
            if (!context.configSettings.getSaveInfoNotify()) {
                context.commonUtility.showSavePinDialog("The mark has been saved. You can find saved marks in 'Way Points' section.");
            }
            setPin(latLng, pinName);
            long currentTime = context.methods.getCurrentTime();
            String pinLatLng = latLng.latitude + "," + latLng.longitude;
            // The entry maps "lat,lon" to {name: save time}; putAll replaces any existing entry at
            // the same key, and the whole map is then stored as JSON.
            HashMap<String, HashMap<String, Long>> pinInfo = new HashMap<>();
            HashMap<String, Long> innerPinInfo = new HashMap<>();
            innerPinInfo.put(pinName, currentTime);
            pinInfo.put(pinLatLng, innerPinInfo);
            context.pinsHashMap.putAll(pinInfo);
            context.configSettings.setLocalWayPoints(gson.toJson(context.pinsHashMap));
            WayPointInfo wayPointInfo = new WayPointInfo();
            wayPointInfo.latLng = pinLatLng;
            wayPointInfo.name = pinName;
            wayPointInfo.time = currentTime;
            // The new waypoint is appended, others are told through UpdateWayPoints, and the list
            // is sorted newest first by time.
            context.pinsArray.add(wayPointInfo);
            context.scheduleTask(Enums.LiveDataMsg.UpdateWayPoints, null);
            Collections.sort(context.pinsArray, new Comparator<WayPointInfo>() {
                @Override
                public int compare(WayPointInfo itemOne, WayPointInfo itemTwo) {
                    // Arguments are swapped to sort in descending time order, so the most recent
                    // waypoint comes first.
                    return Long.valueOf(itemTwo.time).compareTo(Long.valueOf(itemOne.time));
                }
            });
            setPinDistance(latLng);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds a draggable pin with the name as title and formatted coordinates as snippet, using
     * the icon for the current pointer type.
     */
    private void setPin(LatLng latLng, String pinName) {
        try {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(pinName);
            markerOptions.draggable(true);
            markerOptions.snippet(context.methods.getCoordinateByFormat(latLng.latitude, latLng.longitude));
            BitmapDrawable bitmapDrawable;
            if (context.configSettings.getPointerType() == 0) {
                bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.wp_pin_map_yellow_icon);
            } else if (context.configSettings.getPointerType() == 1) {
                bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.wp_pin_map_green_icon);
            } else if (context.configSettings.getPointerType() == 2) {
                bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.wp_pin_map_red_icon);
            } else {
                bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.wp_pin_map_blue_icon);
            }
            Bitmap b = bitmapDrawable.getBitmap();
            int pinWidth = context.getResources().getDimensionPixelSize(R.dimen.pin_width);
            int pinHeight = context.getResources().getDimensionPixelSize(R.dimen.pin_height);
            // Scales the icon to the pin_width by pin_height dimensions; filter false uses
            // nearest-neighbour sampling.
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, pinWidth, pinHeight, false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            // clear removes every marker and line from the map, so only this pin and the line
            // drawn just after it remain.
            googleMap.clear();
            // Pans to the pin and keeps the current zoom.
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            marker = googleMap.addMarker(markerOptions);
            marker.showInfoWindow();
            LatLng myLocation = new LatLng(myLocationLat, myLocationLon);
            setPinConnectionLine(myLocation, latLng);
            // Stored only after the line is drawn, so onMyLocationChange and later commands refer
            // to this pin.
            latLngPin = latLng;
            pinTitle = pinName;
            // Bearing text and arrow are reset for the new pin, so the arrow waits the 200 ms
            // timer before following the compass again.
            setAngel(myLocationLat, myLocationLon, latLng.latitude, latLng.longitude);
            desNameTxt.setText(pinName);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * During a drag the distance and bearing follow the marker; no line is drawn because
     * isPinDragging is set.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        try {
            LatLng dragPosition = marker.getPosition();
            setPinDistance(dragPosition);
            setAngel(myLocationLat, myLocationLon, dragPosition.latitude, dragPosition.longitude);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        try {
            isPinDragging = false;
            marker.showInfoWindow();
            LatLng latLng = marker.getPosition();
            String customSnippet = context.methods.getCoordinateByFormat(latLng.latitude, latLng.longitude);
            marker.setSnippet(customSnippet);
            setPinDistance(latLng);
            setAngel(myLocationLat, myLocationLon, latLng.latitude, latLng.longitude);
            // latLngPin still holds the position from before the drag, which is the key of the
            // saved entry; it must be read before the update below.
            String oldPin = latLngPin.latitude + "," + latLngPin.longitude;
            if (context.pinsHashMap.containsKey(oldPin)) {
                // Only pins already saved are moved in storage; UpdatePinLocation then tells
                // others about the change.
                context.methods.updateLocation(oldPin, latLng);
                context.scheduleTask(Enums.LiveDataMsg.UpdatePinLocation, null);
            }
            latLngPin = latLng;
            LatLng myLocation = new LatLng(myLocationLat, myLocationLon);
            // The line comes back only now, because isPinDragging was cleared at the start of this
            // method.
            setPinConnectionLine(myLocation, latLng);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        try {
            // Blocks setPinConnectionLine until onMarkerDragEnd, so GPS updates during the drag do
            // not redraw the line.
            isPinDragging = true;
            marker.hideInfoWindow();
            if (polyline != null)
                polyline.remove();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Does nothing without fine-location permission; otherwise it applies the newer last known
     * fix, then registers for GPS updates.
     */
    private void initLocationListener() {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Location lastLocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location lastLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // A missing fix counts as time 0; GPS at 1000 and network at 1500 give diff -500,
                // so the network fix is used.
                long gpsTime = lastLocationGps != null ? lastLocationGps.getTime() : 0;
                long networkTime = lastLocationNetwork != null ? lastLocationNetwork.getTime() : 0;
                long diff = gpsTime - networkTime;

                // On a tie, including when both are missing, the network fix is passed on; a null
                // fix is ignored by onLocationChanged.
                if (diff > 0) {
                    onLocationChanged(lastLocationGps);
                } else {
                    onLocationChanged(lastLocationNetwork);
                }
                // A pending GoToMyLocation is carried out here, after the position fields have
                // been updated from the last known fix.
                if (isMoveToMyLocation) {
                    isMoveToMyLocation = false;
                    moveToMyLocation();
                }
                // GPS updates arrive at most every 3000 ms, with no minimum distance between them.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 3000, 0, this);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location == null) {
                return;
            }
            myLocationLat = location.getLatitude();
            myLocationLon = location.getLongitude();
            // Floors to six decimals, about 0.1 m; 45.1234567 becomes 45.123456, and -45.1234567
            // becomes -45.123457 because floor rounds toward negative infinity.
            myLocationLat = Math.floor(myLocationLat * 1e6) / 1e6;
            myLocationLon = Math.floor(myLocationLon * 1e6) / 1e6;
            // Built from the unfloored coordinates, altitude and current time; its declination
            // corrects the compass for true north.
            geomagneticField = new GeomagneticField(
                    (float) location.getLatitude(), (float) location.getLongitude(),
                    (float) location.getAltitude(), System.currentTimeMillis());
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Required by LocationListener; status and provider changes are not used here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * The blue-dot position goes into the same fields as GPS fixes, but the magnetic field is not
     * rebuilt here.
     */
    @Override
    public void onMyLocationChange(Location location) {
        try {
            myLocationLat = location.getLatitude();
            myLocationLon = location.getLongitude();
            myLocationLat = Math.floor(myLocationLat * 1e6) / 1e6;
            myLocationLon = Math.floor(myLocationLon * 1e6) / 1e6;
            // The line and distance to the pin are refreshed only while a pin exists; the aim
            // readouts are refreshed every time.
            if (latLngPin != null) {
                LatLng myLocation = new LatLng(myLocationLat, myLocationLon);
                setPinConnectionLine(myLocation, latLngPin);
                setPinDistance(latLngPin);
            }
            setMapCenterLocation();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Keeps the map-centre readouts current while the camera moves; onCameraChange updates the
     * scale text.
     */
    @Override
    public void onCameraMove() {
        try {
            setMapCenterLocation();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Created with the Looper of the thread that constructs the fragment; NavigatePin uses it to
     * cancel and post the wait for the map.
     */
    private Handler waitGoogleMapForPinHandler = new Handler();
    /**
     * Places the saved waypoint once the map exists, the same way as NavigatePin; until then it
     * posts itself again every 1000 ms.
     */
    private Runnable waitGoogleMapForPinRunnable = new Runnable() {
        @Override
        public void run() {
            if (googleMap != null) {
                String[] latLngArr = savedWayPointInfo.latLng.split(",");
                double lat = Double.parseDouble(latLngArr[0]);
                double lon = Double.parseDouble(latLngArr[1]);
                LatLng latLng = new LatLng(lat, lon);
                setPin(latLng, savedWayPointInfo.name);
                setPinDistance(latLng);
                setAngel(myLocationLat, myLocationLon, latLng.latitude, latLng.longitude);
            } else {
                waitGoogleMapForPinHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Draws the whole info window from one view inflated once and reused for each marker.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView;

        MyInfoWindowAdapter() {
            // Inflated without a parent; the map takes the returned view as the complete window.
            myContentsView = getLayoutInflater().inflate(R.layout.wp_custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            int color;
            if (context.configSettings.getPointerType() == 0) {
                color = context.getResources().getColor(R.color.pin_yellow);
            } else if (context.configSettings.getPointerType() == 1) {
                color = context.getResources().getColor(R.color.pin_green);
            } else if (context.configSettings.getPointerType() == 2) {
                color = context.getResources().getColor(R.color.pin_red);
            } else {
                color = context.getResources().getColor(R.color.pin_blue);
            }
            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            // The trailing space keeps the title from touching the window edge.
            tvTitle.setText(marker.getTitle() + " ");
            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));
            // The snippet gets the pin bearing text in lower case, for example "... 89 deg".
            tvSnippet.setText(marker.getSnippet() + " " + angelTxt.getText().toString().toLowerCase());
            tvTitle.setTextColor(color);
            tvSnippet.setTextColor(color);
            return myContentsView;
        }

        /**
         * Returning null here is not used, because getInfoWindow always returns a view.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
