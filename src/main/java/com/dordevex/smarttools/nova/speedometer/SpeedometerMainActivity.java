/*
 * Drives a single-screen speedometer. The Google Play location client delivers fixes to
 * onLocationChanged, which updates the needle, the readouts, the map fragment, the weather request
 * and, while a trip is running, the route, distance, maximum speed and stopped time. The start and
 * end buttons move the shared TrackStatus through stop, play and pause; ending a trip saves it as
 * a Trip and then clears the counters. Unit and vehicle choices live in the SmAppManager singleton
 * and are read again on every redraw. Layout that depends on measured sizes waits for one-shot
 * global layout listeners. The activity lifecycle connects and disconnects the location client and
 * keeps updates running in the background only while a trip or a speed alert is active.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.models.Trip;
import com.dordevex.smarttools.nova.speedometer.utils.AudioManager;
import com.dordevex.smarttools.nova.speedometer.utils.CompassMagnetic;
import com.dordevex.smarttools.nova.speedometer.utils.JsonUtils;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;
import com.dordevex.smarttools.nova.speedometer.utils.UnitConverter;
import com.dordevex.smarttools.nova.speedometer.weather.WeatherCallBack;
import com.dordevex.smarttools.nova.speedometer.weather.WeatherInfo;
import com.dordevex.smarttools.nova.speedometer.weather.YahooWeatherHelper;
import com.dordevex.smarttools.nova.speedometer.widgets.GaugeView;
import com.dordevex.smarttools.nova.speedometer.widgets.LimitTopLineView;
import com.dordevex.smarttools.nova.speedometer.widgets.SpeedLimitView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity that is both the location client's connection and failure listener, its
 * LocationListener and the callback for the location settings check, so all Play services results
 * arrive here.
 */
public class SpeedometerMainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {
    /**
     * Constants within the application ************************************************************
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10;
    /**
     * Half the requested interval as integer division, so 10 gives 5 ms as the fastest rate the
     * fused provider may deliver.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * MIN_ANGLE is the needle angle for zero speed. Each dial mode maps its top speed to 260
     * degrees past it, which ends at 309, one degree short of MAX_ANGLE.
     */
    public static final float MIN_ANGLE = 49.0f;
    public static final float MAX_ANGLE = 310.0f;
    /**
     * Constant used in the location settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Tracking information *************************************************************************
     */

    protected static final String TAG = "NarKira";
    /**
     * Dial tops per vehicle. The km/h values are twice the mph values, 260 for the car and 104 for
     * the bike, and changeSpeedometerType copies one of the four into currentMaxLimitedSpeed.
     */
    private final int kCarMaxMPH = 130;
    private final int kCarMaxKM = kCarMaxMPH * 2;
    private final int kBikeMaxMPH = 52;
    private final int kBikeMaxKM = kBikeMaxMPH * 2;
    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;
    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Tracks the status of the location updates request. Value changes when a request for or a
     * removal of location updates completes.
     */
    protected Boolean mRequestingLocationUpdates = false;
    /**
     * Speedometer *********************************************************************************
     */
    private Location currentLocation;
    /**
     * Last point added to the route; null means the next fix starts a new route segment and adds
     * no distance. Cleared when a trip ends.
     */
    private LatLng prevLatLng;
    private CompassMagnetic compass;
    /**
     * Trip state shared by the buttons, the location callback and the lifecycle methods; TrackStop
     * also decides whether onPause and onStop release location updates.
     */
    private TrackStatus trackStatus = TrackStatus.TrackStop;
    /**
     * UI widgets. *********************************************************************************
     */
    private View layLandRoot;
    private View layLand;
    private View laySpeedometer;
    private ImageView imgSpeedometer;
    private GaugeView gaugeView;
    private TextView txtCity, txtDate, txtTemp, txtTempType, txtLow, txtHigh, txtCondition, txtSpeedDir, txtVisibility, txtSunriseSunset;
    private TextView txtStartTime, txtTimeElapsed, txtDistance, txtAvgSpeed, txtMaxSpeed, txtAltitude;
    private TextView txtStartTime1, txtTimeElapsed1, txtDistance1, txtAvgSpeed1, txtMaxSpeed1, txtAltitude1;
    private TextView txtLat, txtLng, txtGPSCourse;
    private TextView txtSpeed, txtHudSpeed;
    private View txtHudSpeedContainer;
    private ImageView btnCelsius, btnFaren, btnTrueNorth, btnMagneticNorth, btnBike, btnCar, btnImperial, btnMetric;
    private ImageView btnSpeedLimit;
    private ImageView btnTabTrack, btnTabCompass, btnTabWeather;
    private View layTrack, layCompass, layWeather;
    private TextView btnTrackingState;
    private ImageView btnStart, btnEnd;
    /**
     * Alternates between 0 and 1 each second to blink the tracking dot.
     */
    private int dotIndex;
    private FrameLayout fragContainer;
    private MapFragment mapFragment;
    private OrientationEventListener myOrientationEventListener;
    private FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    /**
     * Last snapped screen angle; -1 matches no snapped value, so the first usable sensor reading
     * is always applied.
     */
    private int screenDegree = -1;
    /**
     * Total milliseconds the trip spent at zero speed, added to only when an open stop interval is
     * closed.
     */
    private long stopTimeMilliSeconds = 0;
    /**
     * Wall-clock start of the current zero-speed interval, or 0 when none is open; every place
     * that closes an interval adds the gap and resets this to 0.
     */
    private long stopTimeStart = 0;
    /**
     * Wall-clock time of the last pause, or 0 while not paused; on resume the gap goes to
     * SmAppManager.addPausedTime.
     */
    private long pausedTime = 0;
    /**
     * Highest Location.getSpeed value of the trip, kept in meters per second and converted only
     * for display and analytics.
     */
    private double maxSpeed = 0.0f;
    /**
     * Running trip length summed from Location.distanceBetween between consecutive distinct fixes.
     */
    private double distanceInMeters = 0;
    /**
     * Distinct fixes of the current trip in order; serialized into the saved Trip and cleared by
     * refreshInfo.
     */
    private final List<LatLng> routePoints = new ArrayList<LatLng>();
    private LimitTopLineView topLine;
    private SpeedLimitView speedLimitView;
    /**
     * Highest speed the dial can show in the current unit and vehicle mode; needle and alert
     * values above it are clamped to it.
     */
    private int currentMaxLimitedSpeed = 0;
    /**
     * Speed alert settings pushed in through updateSpeedLimitInfo; lowSpeed and highSpeed are in
     * the display unit, the same unit updateSpeed compares them in.
     */
    private boolean isLowSpeedEnabled = false;
    private boolean isHighSpeedEnabled = false;
    private int lowSpeed = 0;
    private int highSpeed = 0;
    private boolean isRemoveAdsShowing = false;
    private final Handler handler = new Handler();
    /**
     * Once-a-second ticker that runs on the main thread while tracking. It is posted on start and
     * resume, and removed on pause, end and destroy so only one copy runs.
     */
    private final Runnable dotRunnable = new Runnable() {
        @Override
        public void run() {
            // Modulo 2 keeps the index at 0 or 1, so the dot swaps between the active and inactive
            // drawables on each tick.
            dotIndex = (dotIndex + 1) % 2;
            if (dotIndex == 0) {
                btnTrackingState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sm_dot_active, 0, 0, 0);
            } else {
                btnTrackingState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sm_dot_in_active, 0, 0, 0);
            }
            // The same elapsed-time string goes to both layouts and to the map panel, so all three
            // show the same clock.
            txtTimeElapsed.setText(SmAppManager.getInstance().elapsedTime());
            txtTimeElapsed1.setText(SmAppManager.getInstance().elapsedTime());
            mapFragment.setTimeElapsed(SmAppManager.getInstance().elapsedTime());
            // Reposting itself keeps the tick going until removeCallbacks stops it.
            handler.postDelayed(this, 1000);
        }
    };
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Renders a WeatherInfo into the weather tab. Values arrive as strings in Fahrenheit, miles
     * and mph form and are converted here to the units chosen in SmAppManager.
     */
    WeatherCallBack listener = new WeatherCallBack() {
        @Override
        public void weatherUpdated(WeatherInfo weatherInfo) {
            txtCity.setText(weatherInfo.locationCity);
            // Formats the update time as short weekday, day of month and short month name, with
            // the US locale so names do not follow the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM", Locale.US);
            txtDate.setText(String.format(Locale.US, "%s", sdf.format(weatherInfo.updatedDate)));
            txtCondition.setText(weatherInfo.conditionText);

            // Left empty when the wind direction is not an integer, so the wind line then shows
            // speed with no direction.
            String direction = "";
            try {
                // For example a direction string of 90 gives the symbol from
                // UnitConverter.headingSymbol(90) followed by 90 and a degree sign.
                direction = String.format(Locale.US, "DIR.: %s %s°", UnitConverter.headingSymbol(Integer.parseInt(weatherInfo.windDirection)), weatherInfo.windDirection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            txtSunriseSunset.setText(String.format(Locale.US, "SUNRISE: %s   SUNSET: %s", weatherInfo.astronomySunrise, weatherInfo.astronomySunset));
            // Only the Celsius branch parses numbers; a parse failure there leaves the three
            // temperature labels as they were. The Fahrenheit branch shows the raw strings
            // unchanged.
            if (SmAppManager.getInstance().isCelsius) {
                txtTempType.setText("C");
                try {
                    txtTemp.setText(String.format(Locale.US, "%d°", UnitConverter.fahrenheitToCelcius(Integer.parseInt(weatherInfo.conditionTemp))));
                    txtLow.setText(String.format(Locale.US, "L %d°", UnitConverter.fahrenheitToCelcius(Integer.parseInt(weatherInfo.forecastLow))));
                    txtHigh.setText(String.format(Locale.US, "H %d°", UnitConverter.fahrenheitToCelcius(Integer.parseInt(weatherInfo.forecastHigh))));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                txtTempType.setText("F");
                txtTemp.setText(String.format(Locale.US, "%s°", weatherInfo.conditionTemp));
                txtLow.setText(String.format(Locale.US, "L %s°", weatherInfo.forecastLow));
                txtHigh.setText(String.format(Locale.US, "H %s°", weatherInfo.forecastHigh));
            }

            try {
                // Wind and visibility share one try block, so a bad wind speed or visibility
                // string leaves both labels unchanged.
                if (SmAppManager.getInstance().isMetric) {
                    txtSpeedDir.setText(String.format(Locale.US, "WIND: %.1f km/h    %s", UnitConverter.mphToKmh(Double.parseDouble(weatherInfo.windSpeed)), direction));
                    // The first number is the visibility value times 100 and then converted, the
                    // second is the value converted; the imperial branch shows the same pair
                    // without conversion.
                    txtVisibility.setText(String.format(Locale.US, "VISIBILITY: %.0f  (%.2f km)", UnitConverter.milTokm(Float.parseFloat(weatherInfo.atmosphereVisibility) * 100), UnitConverter.milTokm(Float.parseFloat(weatherInfo.atmosphereVisibility))));
                } else {
                    txtSpeedDir.setText(String.format(Locale.US, "WIND: %s mph    %s", weatherInfo.windSpeed, direction));
                    txtVisibility.setText(String.format(Locale.US, "VISIBILITY: %.0f  (%s mil)", Float.parseFloat(weatherInfo.atmosphereVisibility) * 100, weatherInfo.atmosphereVisibility));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void updateFailed(WeatherInfo weatherInfo, boolean retrying) {

        }
    };

    /**
     * Read by SpeedLimitView so its pickers can be bounded by the dial top of the current mode.
     */
    public int getCurrentMaxLimitedSpeed() {
        return currentMaxLimitedSpeed;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    /**
     * Back is handled in steps: an open map panel slides away first, then an open speed limit
     * panel closes, and only then does the exit logic run.
     */
    @Override
    public void onBackPressed() {
        // The map panel counts as open when its left edge is at 0; closing it moves it right by
        // its own width, the same place onCreate parks it.
        if (fragContainer.getX() == 0) {
            fragContainer.animate().x(fragContainer.getWidth()).setDuration(300);
        } else {
            if (speedLimitView.getVisibility() == View.VISIBLE) {
                speedLimitView.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
            } else {
                // When the flag is set it is cleared and the default back action runs instead of
                // the double press check.
                if (isRemoveAdsShowing) {
                    isRemoveAdsShowing = false;
                    super.onBackPressed();
                } else {
                    // A second press within the window finishes the activity; the first press only
                    // arms the flag and shows a toast.
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        return;
                    }
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                    // Disarms the flag after 2000 ms, so two presses further apart than that only
                    // show the toast again.
                    new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // Called once the client connects. It requests updates first, then, if no fix is known
        // yet, shows the last known fix at once instead of waiting for the first update.
        Log.i(TAG, "Connected to GoogleApiClient");
        startLocationUpdates();
        // Skipped when a fix is already held, so a reconnect does not replace it with an older
        // cached one or repeat the settings check.
        if (currentLocation == null) {
            // Kiểm tra xem đã cấp quyền hay chưa
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // With neither location permission granted nothing more is done here;
                // startLocationUpdates made the same check and also returned.
                return;
            }
            // getLastLocation may give null; onLocationChanged returns early on null, so passing
            // it straight through below is harmless.
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // The settings check runs asynchronously and reports to onResult, which may call
            // startLocationUpdates or open the settings dialog.
            checkLocationSettings();
            onLocationChanged(currentLocation);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
    }

    /**
     * Builds the screen in order: views, listeners, dial mode, saved toggle states, compass and
     * map fragment, then a one-shot layout pass for sizes, and last the location client and
     * weather listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_main);

        // Screen size must be cached before any code that asks SmAppManager for sizes or dp
        // conversions.
        SmAppManager.getInstance().initScreenWidthAndHeight(this);

        // Kết nối các thành phần của Speedometer
        connectViews();
        initListeners();

        // Runs before the layout pass so currentMaxLimitedSpeed and the dial image match the saved
        // mode when the gauge is first sized.
        changeSpeedometerType();

        // Gives the speed limit panel a way back into this activity for getCurrentMaxLimitedSpeed
        // and updateSpeedLimitInfo.
        speedLimitView.setMainActivity(this);

        // Each pair of buttons is set from one saved flag, so exactly one of each pair starts
        // selected; the track tab starts selected to match the default tab.
        btnTabTrack.setSelected(true);
        btnTrueNorth.setSelected(SmAppManager.getInstance().isTrueNorth);
        btnMagneticNorth.setSelected(!SmAppManager.getInstance().isTrueNorth);
        btnCelsius.setSelected(SmAppManager.getInstance().isCelsius);
        btnFaren.setSelected(!SmAppManager.getInstance().isCelsius);
        btnBike.setSelected(SmAppManager.getInstance().isBike);
        btnCar.setSelected(!SmAppManager.getInstance().isBike);
        btnMetric.setSelected(SmAppManager.getInstance().isMetric);
        btnImperial.setSelected(!SmAppManager.getInstance().isMetric);

        // A vertical scale of -1 draws the container upside down in mirror image; its visibility
        // is toggled by the HUD button.
        txtHudSpeedContainer.setScaleY(-1);

        // The compass writes its needle rotation and heading text straight into these two views;
        // start and stop follow onResume and onPause.
        compass = new CompassMagnetic(this);
        compass.setArrowImageView((ImageView) findViewById(R.id.compass));
        compass.setAzimuthTextView((TextView) findViewById(R.id.txtHeading));

        // The field is assigned as the transaction is built, so dotRunnable, the buttons and
        // onLocationChanged can use mapFragment even before the commit runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, mapFragment = new MapFragment()).commit();

        // Sizes are 0 before the first layout, so all measured positioning waits for this
        // callback, which removes itself so it runs only once.
        fragContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    fragContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Parks the map panel just past the right edge; the map button animates it to x 0
                // and back closes it again.
                fragContainer.setX(fragContainer.getWidth());

                // Horizontal inset caused by shrinking the dial, used later to line up topLine
                // with the speed limit button.
                int moveValue = 0;
                // Nếu speedometer bị che
                if (laySpeedometer.getTop() + laySpeedometer.getHeight() > findViewById(R.id.layTab).getTop()) {
                    // Tính phần chênh lệch do màn hình thấp
                    int diff = laySpeedometer.getTop() + laySpeedometer.getHeight() - findViewById(R.id.layTab).getTop();
                    // The dial overlaps the tab bar by diff pixels, so its height drops by diff
                    // and its width by the same ratio. For example 600 by 600 with diff 60 gives
                    // 540 by 540 at scale 0.9.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgSpeedometer.getLayoutParams();
                    int oldH = imgSpeedometer.getHeight();
                    int oldW = imgSpeedometer.getWidth();
                    int newH = oldH - diff;
                    float scale = ((float) newH) / oldH;
                    int newW = (int) (oldW * scale);
                    lp.height = newH;
                    lp.width = newW;
                    imgSpeedometer.setLayoutParams(lp);
                    // Half the width lost, 30 pixels in the example above, because the shrunken
                    // image stays centered.
                    moveValue = Math.abs(oldW - newW) / 2;

                    // Scale các control
                    btnBike.setScaleX(scale);
                    btnBike.setScaleY(scale);
                    btnCar.setScaleX(scale);
                    btnCar.setScaleY(scale);
                    btnSpeedLimit.setScaleX(scale);
                    btnSpeedLimit.setScaleY(scale);
                    findViewById(R.id.btnMap).setScaleX(scale);
                    findViewById(R.id.btnMap).setScaleY(scale);

                    // The gauge takes the new width as its diameter and scales its needles so they
                    // still fit the smaller dial.
                    gaugeView.setDiameter(newW);
                    gaugeView.resizeNeedleWithScale(scale);
                } else {
                    // Here the bottom of the dial is at or above the tab bar, so diff is 0 or
                    // negative and the dial moves down by half the gap; a gap of 40 moves it 20
                    // pixels.
                    int diff = laySpeedometer.getTop() + laySpeedometer.getHeight() - findViewById(R.id.layTab).getTop();
                    laySpeedometer.setY((laySpeedometer.getY() + Math.abs(diff / 2)));
                    gaugeView.setDiameter(imgSpeedometer.getWidth());
                    gaugeView.setPivotsToCenter();
                }

                // Every needle starts at the zero-speed angle before updateSpeed places the main
                // one.
                gaugeView.setAngleRange(MIN_ANGLE, MAX_ANGLE);
                gaugeView.setCurrentAngle(MIN_ANGLE);
                gaugeView.setLowCurrentAngle(MIN_ANGLE);
                gaugeView.setHighCurrentAngle(MIN_ANGLE);
                gaugeView.setAnimationTime(500, 500);
                // Runs after the gauge has its angle range, so a fix that arrived earlier is drawn
                // correctly on the sized dial.
                updateSpeed();

                // Places the speed limit panel 2 dp below the button in activity coordinates,
                // adding the dial container offset because the button's y is relative to it.
                speedLimitView.setY(btnSpeedLimit.getY() + btnSpeedLimit.getHeight() + laySpeedometer.getY() + SmAppManager.getInstance().pxFromDp(2));
                // The panel fills the rest of the root layout below its new top edge.
                speedLimitView.getLayoutParams().height = (int) (findViewById(R.id.rootLayout).getHeight() - speedLimitView.getY());
                // The top line starts 6 dp above the panel and is shifted right by moveValue to
                // follow the centered, shrunken dial.
                topLine.setXAndWidth(btnSpeedLimit.getX() + moveValue, btnSpeedLimit.getWidth());
                topLine.setY(btnSpeedLimit.getY() + btnSpeedLimit.getHeight() + laySpeedometer.getY() - SmAppManager.getInstance().pxFromDp(6));
            }

        });

        // The client, the request and the settings request are built in this order because the
        // settings request wraps mLocationRequest; the connection itself starts in onStart.
        buildGoogleApiClient();
        // Create the LocationRequest object
        createLocationRequest();
        // Uses a LocationSettingsRequest.Builder to build
        // a LocationSettingsRequest that is used for checking
        // if a device has the needed location settings.
        buildLocationSettingsRequest();

        // Add listener
        YahooWeatherHelper.getInstance().addWeatherListener(listener);
    }

    /**
     * Turns milliseconds into zero-padded hours, minutes and seconds. For example 3725000 ms is
     * 3725 s, giving 1 hour, 62 minus 60 so 2 minutes, and 5 seconds, so 01:02:05. Hours from 100
     * upward print with three digits.
     */
    private String getTimeFromMilliSeconds(long initTime) {
        long time = initTime / 1000;
        long hour = time / 3600;
        long minute = (long) Math.floor(time / 60) - hour * 60;
        long second = time - 60 * minute - 3600 * hour;
        String h = String.format(Locale.US, "%s%d", hour < 10 ? "0" : "", hour);
        String m = String.format(Locale.US, "%s%d", minute < 10 ? "0" : "", minute);
        String s = String.format(Locale.US, "%s%d", second < 10 ? "0" : "", second);
        return String.format(Locale.US, "%s:%s:%s", h, m, s);
    }

    /**
     * Thiết lập các listener cho control
     */
    private void initListeners() {
        // Sizes the rotated landscape layout once the root is measured. Width and height are
        // swapped and the view is moved by half their difference so that after a 90 degree turn
        // about its center it covers the root exactly; a 1080 by 1920 root gives x of minus 420
        // and y of 420.
        layLandRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layLandRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layLandRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layLand.getLayoutParams();
                lp.width = layLandRoot.getHeight();
                lp.height = layLandRoot.getWidth();
                layLand.setLayoutParams(lp);
                layLand.setRotation(90);
                layLand.setX(-(layLandRoot.getHeight() - layLandRoot.getWidth()) / 2);
                layLand.setY((layLandRoot.getHeight() - layLandRoot.getWidth()) / 2);
            }

        });

        // Switches between the portrait layout and the rotated landscape overlay from sensor
        // readings, without changing the activity orientation; enabled in onResume and disabled in
        // onPause.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported, for example, for a device lying flat.
                if (orientation == ORIENTATION_UNKNOWN) {
                    // Readings are ignored while the map panel is open, so the overlay never
                    // switches over the map.
                    return;
                }

                if (fragContainer.getX() == 0) {
                    return;
                }

                // Snap the sensor angle to a screen orientation
                int currentDegree = 0;
                // Only 40 degree bands around 0, 90, 180 and 270 count; readings between bands are
                // ignored and the last choice stays. Upside-down portrait is treated as plain
                // portrait.
                if (orientation >= 340 || orientation < 20) { // Vertical Orientation
                    currentDegree = 0;
                } else if (orientation >= 70 && orientation < 110) { // Landscape right
                    currentDegree = 90;
                } else if (orientation >= 160 && orientation < 200) { // Vertical Backwards
                    currentDegree = 0;
                } else if (orientation >= 250 && orientation < 290) { // Landscape Left
                    currentDegree = 270;
                } else {// Vẫn giữ như cũ vì không rõ
                    // A reading between bands, such as 45, changes nothing, which keeps the view
                    // from flickering near the band edges.
                    return;
                }

                // Visibility and rotation are only touched when the snapped angle actually
                // changes.
                if (screenDegree == currentDegree) { // Nếu đã đúng
                    return;
                }

                screenDegree = currentDegree;

                // The landscape overlay is rotated opposite to the device, 90 for a 270 reading
                // and 270 for a 90 reading, so its content stays upright.
                if (screenDegree != 0) {
                    layLandRoot.setVisibility(View.VISIBLE);
                    if (screenDegree == 270) {
                        layLand.setRotation(90);
                    } else {
                        layLand.setRotation(270);
                    }
                } else {
                    layLandRoot.setVisibility(View.INVISIBLE);
                }
            }
        };

        // LISTENERS
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start, pause and resume all run through this one button depending on
                // trackStatus; the end button becomes visible on the first press.
                btnEnd.setVisibility(View.VISIBLE);

                // Every button in this activity sends a local broadcast with the
                // NVApplication.SHOW_AD action; its handling lies outside this class.
                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);

                // From stopped: starts map tracking, the ticker and the SmAppManager start time,
                // then shows the start time, which needs trackStatus already set to play.
                if (trackStatus == TrackStatus.TrackStop) {
                    mapFragment.startTracking();
                    btnTrackingState.setText(getString(R.string.tracking_on));
                    btnStart.setImageResource(R.drawable.sm_btn_pause);
                    trackStatus = TrackStatus.TrackPlay;
                    handler.post(dotRunnable);
                    SmAppManager.getInstance().startDate();
                    setStartTime();
                } else {
                    // From playing: pauses. The ticker stops, the pause start is recorded and any
                    // open stop interval is closed, so time spent paused is not counted as
                    // stopped.
                    if (trackStatus == TrackStatus.TrackPlay) {
                        handler.removeCallbacks(dotRunnable);
                        btnTrackingState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sm_dot_in_active, 0, 0, 0);
                        btnTrackingState.setText(getString(R.string.tracking_paused));
                        trackStatus = TrackStatus.TrackPause;
                        btnStart.setImageResource(R.drawable.sm_btn_resume);
                        pausedTime = System.currentTimeMillis();
                        // Only a positive stopTimeStart marks an open interval, so a pause while
                        // moving adds nothing.
                        if (stopTimeStart > 0) {
                            stopTimeMilliSeconds += System.currentTimeMillis() - stopTimeStart;
                            stopTimeStart = 0;
                        }
                    } else {
                        // From paused: resumes and hands the length of the pause to SmAppManager,
                        // which keeps its own paused total for elapsed time.
                        handler.post(dotRunnable);
                        btnTrackingState.setText(getString(R.string.tracking_on));
                        trackStatus = TrackStatus.TrackPlay;
                        btnStart.setImageResource(R.drawable.sm_btn_pause);
                        if (pausedTime > 0) {
                            SmAppManager.getInstance().addPausedTime(System.currentTimeMillis() - pausedTime);
                        }
                        pausedTime = 0;
                    }
                }
            }
        });

        // Ends the trip. The route anchor is dropped and tracking stopped before saving, and
        // saving must come before refreshInfo because saveTrip reads the distance, speed, route
        // and elapsed time that refreshInfo clears.
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);

                prevLatLng = null;
                trackStatus = TrackStatus.TrackStop;
                mapFragment.stopTracking();
                btnStart.setImageResource(R.drawable.sm_btn_start);
                handler.removeCallbacks(dotRunnable);
                btnTrackingState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sm_dot_in_active, 0, 0, 0);
                btnTrackingState.setText(getString(R.string.tracking_off));
                btnEnd.setVisibility(View.GONE);
                saveTrip();
                refreshInfo();
            }
        });

        // Toggles the mirrored HUD speed readout between shown and gone.
        findViewById(R.id.btnHud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtHudSpeedContainer.getVisibility() == View.GONE) {
                    txtHudSpeedContainer.setVisibility(View.VISIBLE);
                } else {
                    txtHudSpeedContainer.setVisibility(View.GONE);
                }
                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        findViewById(R.id.btnMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the map panel from its parked position to x 0; back and onBackPressed
                // return it.
                fragContainer.animate().x(0).setDuration(300);
                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        // Opens LibraryActivity.
        findViewById(R.id.btnTabLibrary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SpeedometerMainActivity.this, LibraryActivity.class));
            }
        });

        // The three tab buttons form one group: each selects itself, clears the other two and
        // shows only its own panel, using INVISIBLE rather than GONE for the hidden panels.
        btnTabTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnTabTrack.setSelected(true);
                btnTabCompass.setSelected(false);
                btnTabWeather.setSelected(false);
                layTrack.setVisibility(View.VISIBLE);
                layCompass.setVisibility(View.INVISIBLE);
                layWeather.setVisibility(View.INVISIBLE);

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        btnTabCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnTabTrack.setSelected(false);
                btnTabCompass.setSelected(true);
                btnTabWeather.setSelected(false);
                layTrack.setVisibility(View.INVISIBLE);
                layCompass.setVisibility(View.VISIBLE);
                layWeather.setVisibility(View.INVISIBLE);

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        btnTabWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnTabTrack.setSelected(false);
                btnTabCompass.setSelected(false);
                btnTabWeather.setSelected(true);
                layTrack.setVisibility(View.INVISIBLE);
                layCompass.setVisibility(View.INVISIBLE);
                layWeather.setVisibility(View.VISIBLE);

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        // TAB WEATHER
        btnCelsius.setOnClickListener(new View.OnClickListener() {
            // Saves the Celsius choice and asks YahooWeatherHelper for an update with no location
            // so the weather labels are drawn again in the new unit.
            @Override
            public void onClick(View view) {
                btnCelsius.setSelected(true);
                btnFaren.setSelected(false);
                // Update cache và update label
                SmAppManager.getInstance().isCelsius = true;
                SmAppManager.getInstance().save();
                YahooWeatherHelper.getInstance().updateWeather(null);

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        btnFaren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCelsius.setSelected(false);
                btnFaren.setSelected(true);
                // Update cache và update label
                SmAppManager.getInstance().isCelsius = false;
                SmAppManager.getInstance().save();
                YahooWeatherHelper.getInstance().updateWeather(null);

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        // Only the saved flag and the button states change here; the compass reads isTrueNorth
        // from SmAppManager itself.
        btnTrueNorth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmAppManager.getInstance().isTrueNorth = true;
                SmAppManager.getInstance().save();

                btnTrueNorth.setSelected(true);
                btnMagneticNorth.setSelected(false);

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        btnMagneticNorth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmAppManager.getInstance().isTrueNorth = false;
                SmAppManager.getInstance().save();

                btnTrueNorth.setSelected(false);
                btnMagneticNorth.setSelected(true);

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        // Switching vehicle changes the dial top and image, so the limit needles are recomputed
        // inside changeSpeedometerType before updateSpeed redraws the main needle.
        btnBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBike.setSelected(true);
                btnCar.setSelected(false);
                SmAppManager.getInstance().isBike = true;
                SmAppManager.getInstance().save();
                changeSpeedometerType();
                updateSpeed();

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        btnCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBike.setSelected(false);
                btnCar.setSelected(true);
                SmAppManager.getInstance().isBike = false;
                SmAppManager.getInstance().save();
                changeSpeedometerType();
                updateSpeed();

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        // A unit change touches every unit-bearing output: weather, dial type and limit needles,
        // current speed, trip labels, and the start time, which uses 24-hour format for metric and
        // AM/PM for imperial.
        btnMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnMetric.setSelected(true);
                btnImperial.setSelected(false);
                SmAppManager.getInstance().isMetric = true;
                SmAppManager.getInstance().save();
                YahooWeatherHelper.getInstance().updateWeather(null);
                changeSpeedometerType();
                updateSpeed();
                updateLabels();
                setStartTime();

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        btnImperial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnMetric.setSelected(false);
                btnImperial.setSelected(true);
                SmAppManager.getInstance().isMetric = false;
                SmAppManager.getInstance().save();
                YahooWeatherHelper.getInstance().updateWeather(null);
                changeSpeedometerType();
                updateSpeed();
                updateLabels();
                setStartTime();

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });

        // Shows or hides the speed limit panel and its top line together, so the two never
        // disagree.
        btnSpeedLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speedLimitView.getVisibility() == View.GONE) {
                    speedLimitView.setVisibility(View.VISIBLE);
                    topLine.setVisibility(View.VISIBLE);
                } else {
                    speedLimitView.setVisibility(View.GONE);
                    topLine.setVisibility(View.GONE);
                }

                Intent showAdSignal = new Intent(NVApplication.SHOW_AD);
                LocalBroadcastManager.getInstance(SpeedometerMainActivity.this).sendBroadcast(showAdSignal);
            }
        });
    }

    /**
     * Resets the trip counters and labels after a trip is saved, so the next start begins from
     * zero distance, speed and stop time.
     */
    private void refreshInfo() {
        distanceInMeters = 0;
        maxSpeed = 0;
        // đã xóa tracking
        pausedTime = 0;
        stopTimeStart = 0;
        stopTimeMilliSeconds = 0;
        txtTimeElapsed.setText("00:00:00");
        txtTimeElapsed1.setText("00:00:00");
        mapFragment.setTimeElapsed("00:00:00");
        routePoints.clear();
        SmAppManager.getInstance().releaseDate();
        SmAppManager.getInstance().resetPausedTime();
    }

    /**
     * Builds and stores a Trip from the current counters, then logs a Save_Route analytics event.
     */
    private void saveTrip() {
        // Closes a stop interval still open at the end, so the final standstill is counted.
        if (stopTimeStart > 0) {
            stopTimeMilliSeconds += System.currentTimeMillis() - stopTimeStart;
            stopTimeStart = 0;
        }

        Trip newTrip = new Trip();
        newTrip.name = SmAppManager.getInstance().currentDate();
        newTrip.timeElapsed = txtTimeElapsed.getText().toString();
        long timeElapsed = SmAppManager.getInstance().elapsedTimeInMilliSeconds();
        // Stopped time is clamped to the total so travel time never goes negative. With 600000 ms
        // elapsed and 120000 ms stopped, travel is 00:08:00 and stop is 00:02:00.
        if (stopTimeMilliSeconds > timeElapsed) {
            stopTimeMilliSeconds = timeElapsed;
        }
        newTrip.timeTravel = getTimeFromMilliSeconds(timeElapsed - stopTimeMilliSeconds);
        newTrip.elapsedTimeInMilliSeconds = timeElapsed;
        newTrip.pausedTimeInMilliSeconds = SmAppManager.getInstance().getPausedTime();
        newTrip.timeStop = getTimeFromMilliSeconds(stopTimeMilliSeconds);
        newTrip.distanceInMeters = distanceInMeters;
        newTrip.maxSpeed = maxSpeed;
        newTrip.arrPoints = JsonUtils.toJsonArray(routePoints).toString();
        newTrip.save();
        SmAppManager.getInstance().showAToast("Your track has been saved successfully!");

        // The analytics average is always in km per hour whatever the display unit; the division
        // happens first and the result is replaced by 0 when hours is 0.
        float hours = SmAppManager.getInstance().elapsedTimeHours();
        double avgSpeed = UnitConverter.meterToKm(distanceInMeters) / hours;
        if (hours == 0) {
            avgSpeed = 0.0;
        }

        // Log event
        Bundle params = new Bundle();
        params.putInt("points_count", routePoints.size());
        params.putDouble("max_speed", UnitConverter.mpsToKmh(maxSpeed));
        params.putDouble("avg_speed", avgSpeed);
        params.putString("duration", txtTimeElapsed.getText().toString());
        params.putString("distance", txtDistance.getText().toString());
        firebaseAnalytics.logEvent("Save_Route", params);
    }

    /**
     * Places the high-limit needle. The speed is clamped to the dial top and turned into degrees
     * with the same per-mode factors as updateSpeed, 2.5, 1, 5 or 2, then offset by 50. For
     * example 60 km/h on the car dial gives 60 plus 50, so 110 degrees.
     */
    private void setHighSpeed() {
        int dialSpeed = highSpeed;
        if (dialSpeed > currentMaxLimitedSpeed) {
            dialSpeed = currentMaxLimitedSpeed;
        }

        float angle = 0.0f;
        if (SmAppManager.getInstance().isMetric) {
            if (SmAppManager.getInstance().isBike) {
                angle = dialSpeed * 2 + dialSpeed / 2.0f;
            } else {
                angle = dialSpeed;
            }
        } else {
            if (SmAppManager.getInstance().isBike) {
                angle = dialSpeed * 5.0f;
            } else {
                angle = dialSpeed * 2.0f;
            }
        }

        angle += 50.0f;

        gaugeView.setHighCurrentAngle(angle);
    }

    /**
     * Same mapping as setHighSpeed for the low-limit needle; for example 20 mph on the bike dial
     * gives 100 plus 50, so 150 degrees.
     */
    private void setLowSpeed() {
        int dialSpeed = lowSpeed;
        if (dialSpeed > currentMaxLimitedSpeed) {
            dialSpeed = currentMaxLimitedSpeed;
        }

        float angle = 0.0f;
        if (SmAppManager.getInstance().isMetric) {
            if (SmAppManager.getInstance().isBike) {
                angle = dialSpeed * 2 + dialSpeed / 2.0f;
            } else {
                angle = dialSpeed;
            }
        } else {
            if (SmAppManager.getInstance().isBike) {
                angle = dialSpeed * 5.0f;
            } else {
                angle = dialSpeed * 2.0f;
            }
        }

        angle += 50.0f;

        gaugeView.setLowCurrentAngle(angle);
    }

    /**
     * Shows the trip start time in both layouts, only while a trip is running or paused. In metric
     * the text is the 24-hour time and a trailing space; in imperial it is split at the first
     * space into time and AM/PM.
     */
    private void setStartTime() {
        if (trackStatus != TrackStatus.TrackStop) {
            String start = "";
            String AMP = "";
            if (SmAppManager.getInstance().isMetric) {
                // 24 hour
                start = SmAppManager.getInstance().time24();
            } else {
                String fullStart = SmAppManager.getInstance().timeAMP();
                String[] arr = fullStart.split(" ");
                // If the AM/PM string has no space, both parts stay empty and the label shows a
                // single space.
                if (arr.length > 1) {
                    start = arr[0];
                    AMP = arr[1];
                }
            }

            SpannableString newText = new SpannableString(String.format(Locale.US, "%s %s", start, AMP));
            // Shrinks only the trailing AM/PM part to 74 percent; for 9:05 PM that is the last two
            // characters, and in metric the span is empty.
            newText.setSpan(new RelativeSizeSpan(0.74f), newText.length() - AMP.length(), newText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtStartTime.setText(newText);
            txtStartTime1.setText(newText);
        }
    }

    /**
     * Redraws the trip readouts, accuracy and altitude in the current units. Without a fix it
     * returns at once, so labels keep their previous text and units until the first fix arrives.
     */
    private void updateLabels() {
        // UPDATE LABELS
        if (currentLocation == null) {
            return;
        }
        // The average divides the unit distance by elapsed hours; a zero-hour result is replaced
        // by 0.0 so the label never shows the result of dividing by zero.
        if (trackStatus != TrackStatus.TrackStop) {
            float hours = SmAppManager.getInstance().elapsedTimeHours();
            double avgSpeed;
            if (SmAppManager.getInstance().isMetric) {
                avgSpeed = UnitConverter.meterToKm(distanceInMeters) / hours;
                if (hours == 0) {
                    avgSpeed = 0.0;
                }
                txtAvgSpeed.setText(String.format(Locale.US, "%.1f KM/H", avgSpeed));
                txtAvgSpeed1.setText(String.format(Locale.US, "%.1f KM/H", avgSpeed));
            } else {
                // MILES / HOURS
                avgSpeed = UnitConverter.meterToMiles(distanceInMeters) / hours;
                if (hours == 0) {
                    avgSpeed = 0.0;
                }
                txtAvgSpeed.setText(String.format(Locale.US, "%.1f MPH", avgSpeed));
                txtAvgSpeed1.setText(String.format(Locale.US, "%.1f MPH", avgSpeed));
            }
        } else {
            if (SmAppManager.getInstance().isMetric) {
                txtAvgSpeed.setText("0.0 KM/H");
                txtAvgSpeed1.setText("0.0 KM/H");
            } else {
                txtAvgSpeed.setText("0.0 MPH");
                txtAvgSpeed1.setText("0.0 MPH");
            }
        }

        // GPS Accuracy in meters
        double accuracy = currentLocation.getAccuracy();
        // Accuracy is the fix's estimate in meters; UnitConverter.accuracyLevel turns it into the
        // gauge's level indicator.
        gaugeView.setAccuracyLevel(UnitConverter.accuracyLevel(accuracy));

        // Altitude in meters
        double altitude = currentLocation.getAltitude();

        if (SmAppManager.getInstance().isMetric) { // Metrics to meter/sec, km/h (avg speed)
            double kmDistance = UnitConverter.meterToKm(distanceInMeters);
            txtDistance.setText(String.format(Locale.US, "%.2f KM", kmDistance));
            txtDistance1.setText(String.format(Locale.US, "%.2f KM", kmDistance));
            txtMaxSpeed.setText(String.format(Locale.US, "%.1f KM/H", UnitConverter.mpsToKmh(maxSpeed)));
            txtMaxSpeed1.setText(String.format(Locale.US, "%.1f KM/H", UnitConverter.mpsToKmh(maxSpeed)));
            txtAltitude.setText(String.format(Locale.US, "%d METER", (int) altitude));
            txtAltitude1.setText(String.format(Locale.US, "%d METER", (int) altitude));

            // Singular wording only when the value is exactly 1.0; any other value, including 0,
            // uses the plural.
            if (accuracy == 1.0) {
                gaugeView.setAccuracy(String.format(Locale.US, "ACCUR. +/-%.2f METER", accuracy));
            } else {
                gaugeView.setAccuracy(String.format(Locale.US, "ACCUR. +/-%.2f METERS", accuracy));
            }
        } else { // MIL/FOOT (avg speed), and the rest we convert them as miles

            double miDistance = UnitConverter.meterToMiles(distanceInMeters);
            txtDistance.setText(String.format(Locale.US, "%.2f MIL", miDistance));
            txtDistance1.setText(String.format(Locale.US, "%.2f MIL", miDistance));
            txtMaxSpeed.setText(String.format(Locale.US, "%.1f MPH", UnitConverter.mpsToMph(maxSpeed)));
            txtMaxSpeed1.setText(String.format(Locale.US, "%.1f MPH", UnitConverter.mpsToMph(maxSpeed)));
            txtAltitude.setText(String.format(Locale.US, "%d FEET", (int) UnitConverter.meterToFeet(altitude)));
            txtAltitude1.setText(String.format(Locale.US, "%d FEET", (int) UnitConverter.meterToFeet(altitude)));

            // Accuracy is converted to feet before the same singular check, so the word follows
            // the displayed value.
            double accFoot = UnitConverter.meterToFeet(accuracy);
            if (accFoot == 1.0) {
                gaugeView.setAccuracy(String.format(Locale.US, "ACCUR. +/-%.2f FOOT", accFoot));
            } else {
                gaugeView.setAccuracy(String.format(Locale.US, "ACCUR. +/-%.2f FEET", accFoot));
            }
        }
    }

    /**
     * Shows the current speed in three places and moves the main needle. With no fix the speed is
     * 0, so the needle rests at MIN_ANGLE.
     */
    private void updateSpeed() {
        // UPDATE SPEED
        double mpsSpeed = 0;
        if (currentLocation != null) {
            mpsSpeed = currentLocation.getSpeed();
        }

        // Update to show
        // metric speed
        double speed = 0.0;
        if (SmAppManager.getInstance().isMetric) {
            speed = UnitConverter.mpsToKmh(mpsSpeed);
        } else {
            speed = UnitConverter.mpsToMph(mpsSpeed);
        }

        String unit = "MPH";
        if (SmAppManager.getInstance().isMetric) {
            unit = "KM/H";
        }

        // The same number and unit are formatted three times because each view shrinks the unit
        // suffix by its own factor: 62.5 percent on the gauge, 50 on the main text and 51.57 on
        // the HUD.
        SpannableString stringSpeed = new SpannableString(String.format(Locale.US, "%.1f%s", speed, unit));
        stringSpeed.setSpan(new RelativeSizeSpan(0.625f), stringSpeed.length() - unit.length(), stringSpeed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        gaugeView.setSpeed(stringSpeed);

        stringSpeed = new SpannableString(String.format(Locale.US, "%.1f%s", speed, unit));
        stringSpeed.setSpan(new RelativeSizeSpan(0.5f), stringSpeed.length() - unit.length(), stringSpeed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtSpeed.setText(stringSpeed);

        stringSpeed = new SpannableString(String.format(Locale.US, "%.1f%s", speed, unit));
        stringSpeed.setSpan(new RelativeSizeSpan(0.5157f), stringSpeed.length() - unit.length(), stringSpeed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtHudSpeed.setText(stringSpeed);

        float angle = 0.0f;

        // This holds speed in the display unit (km/h or mph). It is clamped to
        // the dial top, so the needle never passes the end of the scale.
        double dialSpeed = speed;
        // CHECK LIMIT
        if (dialSpeed > currentMaxLimitedSpeed) {
            dialSpeed = currentMaxLimitedSpeed;
        }

        // angle = KMH
        if (SmAppManager.getInstance().isMetric) {
            if (SmAppManager.getInstance().isBike) {
                angle = (float) (MIN_ANGLE + dialSpeed * 2 + dialSpeed / 2.0f);
            } else {
                angle = (float) (MIN_ANGLE + dialSpeed);
            }
        } else {
            // angle = MPH
            if (SmAppManager.getInstance().isBike) {
                angle = (float) (MIN_ANGLE + dialSpeed * 5.0f);
            } else {
                angle = (float) (MIN_ANGLE + dialSpeed * 2.0f);
            }
        }

        gaugeView.setCurrentAngle(angle);

        // Check for play sound or not
        if (isLowSpeedEnabled && (dialSpeed < lowSpeed && dialSpeed != 0.0)) {
            AudioManager.getInstance().playAlert();
        } else {
            AudioManager.getInstance().stopAlert();
            if (isHighSpeedEnabled && dialSpeed > highSpeed) {
                AudioManager.getInstance().playAlert();
            } else {
                AudioManager.getInstance().stopAlert();
            }
        }
    }

    /**
     * Sets the dial top and dial image for the saved vehicle and unit, then moves both limit
     * needles, whose angles depend on those same settings.
     */
    private void changeSpeedometerType() {
        if (SmAppManager.getInstance().isBike) {
            currentMaxLimitedSpeed = SmAppManager.getInstance().isMetric ? kBikeMaxKM : kBikeMaxMPH;
            imgSpeedometer.setImageResource(SmAppManager.getInstance().isMetric ? R.drawable.sm_bike_kmh : R.drawable.sm_bike_mph);
        } else {
            currentMaxLimitedSpeed = SmAppManager.getInstance().isMetric ? kCarMaxKM : kCarMaxMPH;
            imgSpeedometer.setImageResource(SmAppManager.getInstance().isMetric ? R.drawable.sm_car_kmh : R.drawable.sm_car_mph);
        }
        setLowSpeed();
        setHighSpeed();
    }

    // Connect UI Items
    private void connectViews() {
        // Binds every view field from the layout. It must run before initListeners and anything
        // else in onCreate that touches these fields.
        btnSpeedLimit = findViewById(R.id.btnSpeedLimit);
        btnBike = findViewById(R.id.btnBike);
        btnCar = findViewById(R.id.btnCar);
        btnImperial = findViewById(R.id.btnImperial);
        btnMetric = findViewById(R.id.btnMetric);
        btnTrackingState = findViewById(R.id.btnTrackingState);
        btnStart = findViewById(R.id.btnStart);
        btnEnd = findViewById(R.id.btnEnd);
        laySpeedometer = findViewById(R.id.laySpeedometer);
        imgSpeedometer = findViewById(R.id.imgSpeedometer);
        gaugeView = findViewById(R.id.gaugeView);
        btnTabTrack = findViewById(R.id.btnTabTrack);
        btnTabCompass = findViewById(R.id.btnTabCompass);
        btnTabWeather = findViewById(R.id.btnTabWeather);
        layTrack = findViewById(R.id.layTrack);
        layCompass = findViewById(R.id.layCompass);
        layWeather = findViewById(R.id.layWeather);
        fragContainer = findViewById(R.id.fragContainer);
        txtStartTime = findViewById(R.id.txtStartTime);
        txtTimeElapsed = findViewById(R.id.txtTimeElapsed);
        txtDistance = findViewById(R.id.txtDistance);
        txtAvgSpeed = findViewById(R.id.txtAvgSpeed);
        txtMaxSpeed = findViewById(R.id.txtMaxSpeed);
        txtAltitude = findViewById(R.id.txtAltitude);
        layLandRoot = findViewById(R.id.layLandRoot);
        layLand = findViewById(R.id.layLand);
        txtStartTime1 = findViewById(R.id.txtStartTime1);
        txtTimeElapsed1 = findViewById(R.id.txtTimeElapsed1);
        txtDistance1 = findViewById(R.id.txtDistance1);
        txtAvgSpeed1 = findViewById(R.id.txtAvgSpeed1);
        txtMaxSpeed1 = findViewById(R.id.txtMaxSpeed1);
        txtAltitude1 = findViewById(R.id.txtAltitude1);
        txtSpeed = findViewById(R.id.txtSpeed);
        txtHudSpeedContainer = findViewById(R.id.txtHudSpeedContainer);
        txtHudSpeed = findViewById(R.id.txtHudSpeed);
        txtLat = findViewById(R.id.txtLat);
        txtLng = findViewById(R.id.txtLng);
        txtGPSCourse = findViewById(R.id.txtGPSCourse);
        btnTrueNorth = findViewById(R.id.btnTrueNorth);
        btnMagneticNorth = findViewById(R.id.btnMagneticNorth);
        txtCity = findViewById(R.id.txtCity);
        txtDate = findViewById(R.id.txtDate);
        txtTemp = findViewById(R.id.txtTemp);
        txtTempType = findViewById(R.id.txtTempType);
        txtHigh = findViewById(R.id.txtHigh);
        txtLow = findViewById(R.id.txtLow);
        txtCondition = findViewById(R.id.txtCondition);
        txtSpeedDir = findViewById(R.id.txtSpeedDir);
        txtVisibility = findViewById(R.id.txtVisibility);
        txtSunriseSunset = findViewById(R.id.txtSunriseSunset);
        btnCelsius = findViewById(R.id.btnCelsius);
        btnFaren = findViewById(R.id.btnFaren);
        speedLimitView = findViewById(R.id.speedLimitView);
        topLine = findViewById(R.id.topLine);
    }

    /**
     * Handles the result of the location settings dialog opened from onResult; if the user
     * accepts, updates are requested again, otherwise nothing more happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    /**
     * Lets the speed limit panel show whether any limit is on by selecting the speed limit button.
     */
    public void setEnableSpeedLimit(boolean enableSpeedLimit) {
        btnSpeedLimit.setSelected(enableSpeedLimit);
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // The client calls back into onConnected, onConnectionSuspended and onConnectionFailed;
        // connect is called in onStart.
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request with high accuracy priority and short update intervals.
     */
    protected void createLocationRequest() {
        // Requests high-accuracy fixes at a very short interval with no minimum distance, so every
        // new fix is delivered even when the device does not move.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // A displacement of 0 lets updates arrive while stationary, which the stopped-time
        // tracking in onLocationChanged depends on.
        mLocationRequest.setSmallestDisplacement(0.0f);

        // Sets the fastest rate for active location updates.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        // Must run after createLocationRequest, since it wraps mLocationRequest as it exists at
        // that moment.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} method, with the results provided through a {@code PendingResult}.
     */
    protected void checkLocationSettings() {
        // Runs only from onConnected when no fix was known yet; the outcome arrives in onResult on
        // this activity.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * The callback invoked when
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} is called. Examines the
     * {@link com.google.android.gms.location.LocationSettingsResult} object and determines if
     * location settings are adequate. If they are not, begins the process of presenting a location
     * settings dialog to the user.
     */
    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        // On success updates are requested; when the settings can be fixed a system dialog opens
        // and its answer comes back in onActivityResult; otherwise the outcome is only logged.
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }

                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    /**
     * Stops the ticker, removes location updates, disconnects the client and removes the weather
     * listener so no callbacks reach this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(dotRunnable);
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
        YahooWeatherHelper.getInstance().removeWeatherListener(listener);
    }

    /**
     * Runs when the Activity is paused.
     */
    @Override
    protected void onPause() {
        // The compass and orientation sensor always stop; location updates keep running in the
        // background while a trip is running or paused, or either speed alert is on.
        super.onPause();

        compass.stop();
        myOrientationEventListener.disable();

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                if (trackStatus == TrackStatus.TrackStop && !isLowSpeedEnabled && !isHighSpeedEnabled) {
                    stopLocationUpdates();
                }
            }
        }
    }

    /**
     * Requests location updates from the FusedLocationApi if a location permission is granted
     * and no request is active yet.
     */
    protected void startLocationUpdates() {
        // Kiểm tra xem đã cấp quyền hay chưa
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Updates need at least one of the fine or coarse permissions; without both nothing is
            // requested.
            return;
        }
        // The flag is set only when the request's result arrives, so it blocks repeat requests
        // only after that callback.
        if (mRequestingLocationUpdates) {
            return;
        }
        try {
            // Fixes are delivered to onLocationChanged on this activity; any exception from the
            // request is logged and swallowed.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status result) {
                    mRequestingLocationUpdates = true;

                    Log.d(TAG, "startLocationUpdates onResult");

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "exeption =  " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // Removal needs a connected client; the flag is cleared in the result callback so a later
        // start can request again.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // It is a good practice to remove location requests when the activity is in a paused or
            // stopped state. Doing so helps battery performance and is especially
            // recommended in applications that request frequent location updates.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    mRequestingLocationUpdates = false;
                }
            });
        }
    }

    /**
     * Nhận location và cập nhật Speedometer
     */
    @Override
    public void onLocationChanged(Location location) {
        // Handles each fix: stores it, refreshes the magnetic field model, updates trip data while
        // tracking, then redraws speed, labels, map and coordinate readouts. A null fix is
        // ignored.
        if (location == null) {
            return;
        }

        // Stored before anything else because updateSpeed and updateLabels read currentLocation
        // rather than the argument.
        currentLocation = location;

        // Update geo for magnetic to true heading
        SmAppManager.getInstance().geomagneticField = new GeomagneticField((float) location.getLatitude(),
                (float) location.getLongitude(),
                (float) location.getAltitude(),
                System.currentTimeMillis());

        // Nếu đang track thì cập tracker
        if (trackStatus == TrackStatus.TrackPlay) {
            // While playing, only a fix that differs from the previous route point adds distance
            // and a route point; the first fix after start or end only sets the anchor.
            LatLng loc = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            if (prevLatLng != null) {
                if (prevLatLng.latitude != loc.latitude || prevLatLng.longitude != loc.longitude) {
                    float[] arrDis = new float[1];
                    Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), prevLatLng.latitude, prevLatLng.longitude, arrDis);
                    distanceInMeters += arrDis[0];
                    prevLatLng = loc;
                    routePoints.add(loc);
                }
            } else {
                routePoints.add(loc);
                prevLatLng = loc;
            }
            // A zero speed opens a stop interval if none is open; a moving fix closes it and adds
            // its length to stopTimeMilliSeconds.
            if (currentLocation.getSpeed() == 0) {
                if (stopTimeStart == 0) {
                    stopTimeStart = System.currentTimeMillis();
                }
            } else {
                if (stopTimeStart > 0) {
                    stopTimeMilliSeconds += System.currentTimeMillis() - stopTimeStart;
                    stopTimeStart = 0;
                }
            }
        }
        // Maximum speed is only tracked while playing, so speeds seen while paused or stopped are
        // not recorded.
        if (trackStatus == TrackStatus.TrackPlay) {
            if (maxSpeed < currentLocation.getSpeed()) {
                maxSpeed = currentLocation.getSpeed();
            }
        }
        // The weather helper gets every fix; how often it really fetches is decided inside it.
        YahooWeatherHelper.getInstance().updateWeather(currentLocation);

        updateSpeed();
        updateLabels();

        mapFragment.updateLocation(currentLocation);

        SpannableString newText = new SpannableString("LAT:" + UnitConverter.convertLatitudeToDMS(currentLocation.getLatitude()));
        // The four-character LAT: and LON: prefixes are drawn at 76 percent of the value size.
        newText.setSpan(new RelativeSizeSpan(0.76f), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtLat.setText(newText);
        newText = new SpannableString("LON:" + UnitConverter.convertLongitudeToDMS(currentLocation.getLongitude()));
        newText.setSpan(new RelativeSizeSpan(0.76f), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtLng.setText(newText);

        String course = String.format(Locale.US, " %.1f°", currentLocation.getBearing());
        // Both the six-letter COURSE prefix and the three-letter GPS suffix are shrunk, leaving
        // the bearing in degrees at full size.
        newText = new SpannableString("COURSE" + course + "GPS");
        newText.setSpan(new RelativeSizeSpan(0.65f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newText.setSpan(new RelativeSizeSpan(0.65f), newText.length() - 3, newText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtGPSCourse.setText(newText);
    }

    /**
     * Runs when the Activity comes into the foreground.
     */
    @Override
    protected void onResume() {
        // Restarts the compass, the orientation listener when the device supports it, and location
        // updates if the client is already connected; otherwise onConnected starts them.
        super.onResume();

        compass.start();

        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }

        gaugeView.enableAnimation();
    }

    /**
     * Runs when the Activity is poised to become visible.
     */
    @Override
    protected void onStart() {
        // Connects the client if needed, which leads to onConnected and the update request.
        super.onStart();
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Runs when the Activity is no longer visible.
     */
    @Override
    protected void onStop() {
        // The client disconnects only when no trip is active, so a running or paused trip keeps
        // receiving fixes while the screen is hidden. The flag is reset because the disconnect
        // removes the active request.
        super.onStop();
        if (trackStatus == TrackStatus.TrackStop) {
            mGoogleApiClient.disconnect();
            mRequestingLocationUpdates = false;
        }
    }

    /**
     * Stores the alert settings, shows or hides each limit needle and moves both needles to the
     * new speeds; the values are in the current display unit.
     */
    public void updateSpeedLimitInfo(boolean isLowSpeedEnabled, boolean isHighSpeedEnabled, int lowSpeed, int highSpeed) {
        this.isLowSpeedEnabled = isLowSpeedEnabled;
        this.isHighSpeedEnabled = isHighSpeedEnabled;
        this.lowSpeed = lowSpeed;
        this.highSpeed = highSpeed;
        gaugeView.setLowNeedleVisibility(isLowSpeedEnabled);
        gaugeView.setHighNeedleVisibility(isHighSpeedEnabled);
        setLowSpeed();
        setHighSpeed();
    }


    //Các thuộc tính status của trip
    public enum TrackStatus {
        /**
         * Trip states for the start button cycle: stop leads to play, play and pause alternate,
         * and end returns to stop.
         */
        TrackPlay, TrackPause, TrackStop
    }
}
