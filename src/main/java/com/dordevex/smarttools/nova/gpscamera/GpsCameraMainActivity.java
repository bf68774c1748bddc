/*
 * Runs a GPS camera screen that renders the live preview through a GPUImage view, lays location,
 * address, date, time, compass and road overlays over it, and saves photos with those overlays
 * baked in. onCreate wires views, sensors, the location client and saved preferences. onResume
 * creates the preview view, opens the camera through CameraLoader and starts the clock, compass,
 * accelerometer and orientation listeners; onPause stops and releases all of them in turn.
 * Location fixes from the fused provider refresh the coordinate text and start reverse geocoding,
 * and accelerometer motion drives refocusing. Zoom mixes camera hardware zoom with a GPU scale
 * transform, and preferences are saved on pause and read back on create.
 */
package com.dordevex.smarttools.nova.gpscamera;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpscamera.utils.CameraGridView;
import com.dordevex.smarttools.nova.gpscamera.utils.CameraLoader;
import com.dordevex.smarttools.nova.gpscamera.utils.CompassMagnetic;
import com.dordevex.smarttools.nova.gpscamera.utils.CoordinateConverter;
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraAppManager;
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraFileManager;
import com.dordevex.smarttools.nova.gpscamera.utils.RateAppHelper;
import com.dordevex.smarttools.nova.gpscamera.utils.UserDefaults;
import com.dordevex.smarttools.nova.gpscamera.whiteballance.EffectItem;
import com.dordevex.smarttools.nova.gpscamera.whiteballance.EffectsContainer;
import com.dordevex.smarttools.nova.gpscamera.whiteballance.EffectsDialog;
import com.dordevex.smarttools.nova.speedometer.widgets.RotateImageViewN;
import com.dordevex.smarttools.nova.gpscamera.widgets.RoundedRotateImageView;
import com.dordevex.smarttools.nova.gpscamera.widgets.StartPointSeekBar;
import com.dordevex.smarttools.nova.speedometer.widgets.NKTextView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class GpsCameraMainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SensorEventListener,

        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        ResultCallback<LocationSettingsResult> {
    private static final long AD_INTERVAL = 60000;
    /**
     * Upper bound of the combined zoom factor; zoomIn clamps currentZoom to the range 1 to 35.
     */
    private static final float TOTAL_ZOOM = 35;
    private CameraGridView cameraGrid;
    private StartPointSeekBar zoomSlider;
    private StartPointSeekBar lightSlider;
    private View layInfo;
    private File recordFile;
    private boolean isActivityPaused;
    private boolean isRecording;
    private CameraLoader cameraLoader;
    private CompassMagnetic compass;
    private SensorManager mSensorManager;
    private Sensor mAccel;
    private boolean mInitialized;
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;
    private OrientationEventListener myOrientationEventListener;
    private GPUImageView mGPUImageView;
    private GPUImageMovieWriter mMovieWriter;
    private GPUImageTransformFilter scaleFilter;
    private TextView txtExposure;
    private TextView txtInfo;
    private TextView txtZoom;
    private View autoFocusDoneView;
    private ImageView imgCompass;
    private TextView txtCourse;
    private NKTextView focusBtn;
    private ImageView btnSettings;
    /**
     * Exposure slider position as a percent from 0 to 100; setExposure maps it onto the camera's
     * compensation range.
     */
    private float exposureValue;
    private float zoomValue;
    /**
     * Requested total zoom multiplier, persisted under "currentZoom"; hardware zoom covers what it
     * can and currentScale covers the rest.
     */
    private float currentZoom = 1;
    /**
     * Scale factor given to the GPU transform filter; 1 while hardware zoom alone reaches
     * currentZoom, larger once the last hardware ratio is passed.
     */
    private float currentScale = 1;
    private ImageView txtLightMode;
    private RelativeLayout dialogContainer;
    private boolean autoFocusEnabled;
    private boolean loadAddress = true;
    private boolean showGrid = true;
    /**
     * Quantised device orientation set by the orientation listener: only 0, 90 or 270 are ever
     * stored.
     */
    private int screenDegree = 0;
    /**
     * Time in milliseconds of the latest capture request, set before the picture is taken.
     */
    private long lastCapture;
    private RelativeLayout layRoot;
    /**
     * Millisecond time of the latest refocus request; onSensorChanged waits until more than 1000
     * ms have passed since it.
     */
    private long lastNeedFocus;
    /**
     * Set by needFocus and cleared by autoFocus once a focus run starts, so a single still period
     * triggers only one focus.
     */
    private boolean needFocus;
    private ImageView imgFocus;
    private View roadBtn;
    private boolean roadEnabled;
    private boolean compassEnabled;
    private ImageView road;
    private ViewGroup layCompass;
    private ViewGroup layInfoSettings;
    private View flashBtn;
    private View btnGrid;
    private boolean hasFlash;
    private boolean isFlashOn;
    private boolean flashEnabled;
    private View bottomBar, bottomViews;
    private NKTextView txtFlash;
    private RotateImageViewN flashIcon;
    private ImageView btnCapture;
    private ViewGroup captureLayout;
    private RoundedRotateImageView imgGallery;
    private RotateImageViewN btnSwitchCamera;
    private ImageView compassBtn;
    /**
     * Home positions recorded after the first layout; rotateViews moves the views back to them
     * when the device returns to portrait.
     */
    private PointF pointExpBottomViews = new PointF();
    private PointF settingsLayPoint = new PointF();
    private PointF pointExpDialogContainer = new PointF();
    private ImageView imgLand;
    private View viewAnim;
    /**
     * Preview size in pixels from initScreenSize: full screen width and a 16:9 height derived from
     * it.
     */
    private int previewHeight;
    private int previewWidth;
    private TextView txtAddress, txtLat, txtLng, lblLat, lblLng;
    private TextView txtDate;
    private TextView txtTime;
    private TextView txtGMTTime;
    private ViewGroup laySettingsMask;
    private ViewGroup laySettingsMask1;
    /**
     * The three formats start with default patterns, but onResume reapplies patterns from the
     * shared settings each time, and the GMT one also gets the UTC zone there.
     */
    private final SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);

    private final SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.US);
    /**
     * Clock handler created anew by startTimer on each resume; timerRunnable reposts itself on it
     * every second.
     */
    private Timer timer;
    private Geocoder geocoder;

    /**
     * Constant used in the location settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;

    protected static final String TAG = "GpsCamera";
    /**
     * Provides access to the Fused Location Provider API.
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
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    /**
     * Becomes true once a location update request has returned a result; onResume uses it to
     * re-request updates after a pause.
     */
    protected Boolean mRequestingLocationUpdates = false;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half of the normal interval, so updates arrive no faster than every 5000 ms.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private Handler handler;
    /**
     * Hides the focus ring; posted with a one second delay after each focus result and cancelled
     * at the start of each touch focus.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    private TextView removeAds;
    /**
     * First back press sets this and a delayed task clears it after 2000 ms; a second press inside
     * that window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Reverse geocodes one latitude and longitude pair on a pool thread and shows the result in
     * txtAddress; getAddress lets only one run at a time.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {
        /**
         * Get a Geocoder instance, get the latitude and longitude
         * look up the address, and return it
         *
         * @param params A pair [latitude, longitude]
         * @return A string with the address if successful, or an empty string
         * if not
         */
        @Override
        protected String doInBackground(Double... params) {
            // Without an active or connecting network the lookup is skipped and an empty string is
            // returned, which leaves any earlier address on screen.
            if (!isOnline())
                return "";
            try {

                // Asks for at most one result; only the first address is used.
                List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);
                if (addresses == null || addresses.size() == 0) {
                    return "";
                } else {
                    Address address = addresses.get(0);
                    String addressLine = address.getAddressLine(0);
                    String admin = address.getAdminArea();
                    String locality = address.getLocality();
                    String country = address.getCountryName();
                    String postalCode = address.getPostalCode();
                    String result = "";
                    // A non-empty first address line is used whole unless it is "Unnamed Road";
                    // otherwise the address is built from admin area, locality, country and postal
                    // code, each followed by ", ".
                    if (addressLine != null && addressLine.length() > 0 && !addressLine.contentEquals("Unnamed Road")) {
                        result += addressLine;
                    } else {
                        if (admin != null && admin.length() > 0) {
                            result += admin;
                            result += ", ";
                        }
                        if (locality != null && locality.length() > 0) {

                            result += locality;
                            result += ", ";
                        }
                        if (country != null && country.length() > 0) {

                            result += country;
                            result += ", ";
                        }
                        if (postalCode != null && postalCode.length() > 0) {

                            result += postalCode;
                            result += ", ";
                        }
                        // Drops the trailing ", " of the last part: admin "A" and country "C" give
                        // "A, C, " which becomes "A, C"; with no parts the result stays empty.
                        if (result.length() > 0)
                            result = result.substring(0, result.length() - 2);

                    }


                    return result;
                }

            } catch (IOException e) {
                // Catch network or other I/O problems
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // Reopens the loadAddress gate so the next location update can start another lookup.
            loadAddress = true;
            // Display the results of the lookup.
            if (txtAddress != null) {
                // A new non-empty address replaces the text; an empty result hides the field only
                // when no earlier address is shown, so a failed lookup keeps the last good one.
                if (results.length() > 0) {
                    txtAddress.setText(results);
                    txtAddress.setVisibility(View.VISIBLE);
                } else if (txtAddress.getText().length() == 0) {
                    txtAddress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Converts dp to pixels through the screen density in dpi over the 160 dpi baseline: 8 dp at
     * 480 dpi gives 24 pixels.
     */
    public float dpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Creates a fresh preview view at each resume, because onPause removes the old one from
     * layRoot; it must run before cameraLoader.openCamera, which is handed this view here.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        // Inserted at child index 0 so it sits behind every overlay in layRoot, sized to the 16:9
        // preview size from initScreenSize.
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(previewWidth, previewHeight));
        cameraLoader.setGpuImageView(mGPUImageView);
        mGPUImageView.setOnTouchListener((v, event) -> {
            // Tap to focus works only while automatic focus is off; the touched area becomes a
            // rectangle sized by the touch ellipse's major and minor axes around the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !autoFocusEnabled) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float viewX = event.getX();
                float viewY = event.getY();
                float width = event.getTouchMajor();
                float height = event.getTouchMinor();

                Rect regionRect;

                regionRect = new Rect((int) (viewX - width / 2), (int) (viewY - height / 2), (int) (viewX + width / 2), (int) (viewY + height / 2));

                touchFocus(regionRect, new Point((int) rawX, (int) rawY));
            }
            // Returning false leaves the touch event unconsumed.
            return false;
        });
    }

    /**
     * Starts one autofocus run only when the camera is in auto or macro focus mode; other modes, a
     * missing camera or any camera exception leave things unchanged.
     */
    private void autoFocus() {
        if (getCamera() != null) {
            try {
                Camera.Parameters parameters = getCamera().getParameters();
                String mode = parameters.getFocusMode();
                // The callback swaps the focus ring to the success or failure image and hides it
                // one second later through focusRunnable.
                if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    getCamera().autoFocus((success, camera) -> {
                        imgFocus.setImageResource(success ? R.drawable.gc_focus_succeed : R.drawable.gc_focus_failed);
                        focusHandler.postDelayed(focusRunnable, 1000);
                    });
                    // Cleared right after the request so onSensorChanged does not start another
                    // run while the phone stays still.
                    needFocus = false;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Takes a photo after the storage permission check; without permission the request is made and
     * onRequestPermissionsResult retries the capture.
     */
    private void capture() {
        if (checkPermissionsForCapture() == false)
            return;
        if (getCamera() == null) {
            return;
        }
        lastCapture = System.currentTimeMillis();
        // While recording, the picture is taken at once without a focus pass.
        if (isRecording) {
            takePicture();
            return;
        }
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            String focusMode = parameters.getFocusMode();
            // Continuous picture focus needs no extra pass; any other mode runs one autofocus and
            // takes the picture in its callback whatever the focus outcome.
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                        takePicture();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while reading parameters or starting autofocus still takes the picture,
            // unfocused.
            takePicture();
        }
    }

    /**
     * Returns true only when external storage write permission is granted; otherwise it asks with
     * request code 100, which onRequestPermissionsResult handles, and returns false.
     */
    private boolean checkPermissionsForCapture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        // granted turns false at the first denied permission.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        switch (requestCode) {
            case 100:
                // After a grant the capture is retried one second later, and only if a preview
                // view exists by then.
                if (granted)
                    new Handler().postDelayed(() -> {
                        if (mGPUImageView != null) {
                            capture();
                        }
                    }, 1000);
                else {
                    // On denial the info panel explains why; its button leads to btnTurnOn_Click,
                    // which opens this app's system settings page.
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Shows the newest saved photo in the gallery thumbnail when the file manager has one;
     * withAnim additionally plays a short flash on viewAnim.
     */
    private void displayImage(boolean withAnim) {
        String url = GpsCameraFileManager.getInstance().getLastPhotoUri();
        if (url != null) {

            ImageLoader.getInstance().displayImage(url, imgGallery);
        }
        if (withAnim) {
            viewAnim.animate().alpha(1f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flash view fades to full opacity over 200 ms and is reset to transparent
                    // at the end, so it flashes once per capture.
                    viewAnim.setAlpha(0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();


        }
    }

    /**
     * loadAddress is cleared before the task starts and set again in onPostExecute, so at most one
     * geocoding task runs at a time; mCurrentLocation must be non-null here.
     */
    private void getAddress() {
        if (loadAddress) {
            loadAddress = false;
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gc_activity_main);
        // Must run before initGpuImageView uses previewWidth and previewHeight.
        initScreenSize();
        RateAppHelper.appLaunched(this);


        cameraGrid = (CameraGridView) findViewById(R.id.cameraGrid);
        zoomSlider = (StartPointSeekBar) findViewById(R.id.zoomSlider);
        lightSlider = (StartPointSeekBar) findViewById(R.id.lightSlider);
        layInfo = (View) findViewById(R.id.layInfo);
        autoFocusDoneView = (View) findViewById(R.id.autofocuseDoneView);
        imgCompass = (ImageView) findViewById(R.id.imgCompass);
        txtCourse = (TextView) findViewById(R.id.txtCourse);
        focusBtn = (NKTextView) findViewById(R.id.focusBtn);
        roadBtn = (View) findViewById(R.id.roadBtn);
        compassBtn = (ImageView) findViewById(R.id.compassBtn);
        btnSettings = (ImageView) findViewById(R.id.btnSettings);
        txtExposure = (TextView) findViewById(R.id.txtExposure);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtZoom = (TextView) findViewById(R.id.txtZoom);
        txtLightMode = (ImageView) findViewById(R.id.txtLightMode);
        dialogContainer = (RelativeLayout) findViewById(R.id.dialogContainer);
        viewAnim = (View) findViewById(R.id.viewAnim);
        layRoot = (RelativeLayout) findViewById(R.id.layRoot);
        imgFocus = (ImageView) findViewById(R.id.imgFocus);
        road = (ImageView) findViewById(R.id.road);
        layCompass = (ViewGroup) findViewById(R.id.layCompass);
        flashBtn = (View) findViewById(R.id.flashBtn);
        bottomBar = (View) findViewById(R.id.bottomBar);
        bottomViews = (View) findViewById(R.id.bottomViews);
        txtFlash = (NKTextView) findViewById(R.id.txtFlash);
        flashIcon = (RotateImageViewN) findViewById(R.id.flashIcon);
        btnGrid = (View) findViewById(R.id.btnGrid);
        btnCapture = (ImageView) findViewById(R.id.btnCapture);
        imgGallery = (RoundedRotateImageView) findViewById(R.id.imgGallery);
        btnSwitchCamera = (RotateImageViewN) findViewById(R.id.btnSwitchCamera);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtLat = (TextView) findViewById(R.id.txtLat);
        txtLng = (TextView) findViewById(R.id.txtLng);
        txtGMTTime = (TextView) findViewById(R.id.txtGMTTime);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtLng = (TextView) findViewById(R.id.txtLng);
        lblLat = (TextView) findViewById(R.id.lblLat);
        lblLng = (TextView) findViewById(R.id.lblLng);
        removeAds = (TextView) findViewById(R.id.removeAds);
        layInfoSettings = (ViewGroup) findViewById(R.id.layInfoSettings);
        imgLand = (ImageView) findViewById(R.id.imgLand);
        captureLayout = (ViewGroup) findViewById(R.id.captureLayout);
        // One-shot listener: after txtLightMode is first laid out, the white balance dialog
        // container takes its left edge and width so the two line up.
        txtLightMode.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                txtLightMode.removeOnLayoutChangeListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogContainer.getLayoutParams();
                params.leftMargin = left;
                params.width = right - left;
                dialogContainer.requestLayout();
            }
        });
        txtLightMode.setOnClickListener(this);
        btnGrid.setOnClickListener(this);
        flashBtn.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        roadBtn.setOnClickListener(this);
        compassBtn.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        compass = new CompassMagnetic(this);
        compass.setArrowImageView(imgCompass);
        compass.setAzimuthTextView(txtCourse, true);

        geocoder = new Geocoder(this, Locale.getDefault());
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        // One-shot listener that records where bottomViews, layInfoSettings and dialogContainer
        // sit after the first layout; rotateViews reads these as the portrait positions.
        btnSwitchCamera.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnSwitchCamera.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btnSwitchCamera.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                pointExpBottomViews = new PointF(bottomViews.getX(), bottomViews.getY());
                settingsLayPoint = new PointF(layInfoSettings.getX(), layInfoSettings.getY());
                // The dialog's home x is taken from txtLightMode, matching the margin set by the
                // layout listener above.
                pointExpDialogContainer = new PointF(txtLightMode.getX(), dialogContainer.getY());
            }
        });
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        cameraLoader = new CameraLoader(this);
        btnSwitchCamera.setOnClickListener(this);
        // The switch camera button is hidden when the device reports fewer than two cameras.
        if (cameraLoader.NumberOfCameras < 2) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);

        }

        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Orientation is quantised: 315 to 45 gives 0, 45 to 135 gives 90, 135 to 225
                // gives 0 again, and 225 to 315 gives 270; so 200 degrees counts as portrait and
                // 300 as 270.
                if (orientation == ORIENTATION_UNKNOWN) return;
                //orientation should be in range of 0 ~ 360*******
                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                } else if (orientation < 135) {
                    screenDegree = 90;
                } else if (orientation < 225) {
                    screenDegree = 0;
                } else {
                    screenDegree = 270;
                }
                rotateViews(screenDegree);
            }
        };

        // Read once; the flash button shows a message instead of toggling when this is false.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        zoomSlider.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar bar, double value) {
            }

            @Override
            public void onSeekBarPressed(double value) {
                // zoomValue changes only inside 1 to TOTAL_ZOOM; the preview zoom itself follows
                // zoomIn, which gets the raw slider value.
                if (zoomValue >= 1 && zoomValue <= TOTAL_ZOOM) {
                    zoomValue += value;
                }
                // The slider value is a step: zoomIn adds value divided by 100, so a value of 50
                // raises the zoom by 0.5.
                zoomIn((float) value);
            }
        });

        lightSlider.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar bar, double value) {
            }

            @Override
            public void onSeekBarPressed(double value) {
                // Each press moves exposure by a tenth of the slider value, only toward the side
                // that still has room: a value of 20 adds 2 percent.
                if (value > 0 && exposureValue < 100)
                    exposureValue += value / 10;
                if (value < 0 && exposureValue > 0)
                    exposureValue += value / 10;
                // The result is clamped to 0 to 100 percent before it reaches the camera.
                if (exposureValue > 100)
                    exposureValue = 100;
                if (exposureValue < 0)
                    exposureValue = 0;
                setExposure();
            }
        });
        // These keys and defaults must match those written in saveUserDefaults.
        showGrid = UserDefaults.getBoolean(this, "show_grid", true);
        currentZoom = UserDefaults.getFloat(this, "currentZoom", 1);
        currentScale = UserDefaults.getFloat(this, "currentScale", 1);
        autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled", true);
        roadEnabled = UserDefaults.getBoolean(this, "roadEnabled", true);
        compassEnabled = UserDefaults.getBoolean(this, "compassEnabled", true);
        cameraLoader.restoreState(this);

        // The grid button's selected state is the inverse of showGrid, as in the btnGrid click
        // handler.
        btnGrid.setSelected(!showGrid);
        road.setVisibility(roadEnabled ? View.VISIBLE : View.GONE);
        layCompass.setVisibility(compassEnabled ? View.VISIBLE : View.GONE);
        focusBtn.setText(autoFocusEnabled ? "ON" : "OFF");
        if (autoFocusEnabled)
            new Handler().postDelayed(() -> {
                // The flag is checked again after the one second delay, since the user may have
                // turned automatic focus off by then.
                if (autoFocusEnabled)
                    autoFocusDoneView.setVisibility(View.VISIBLE);
            }, 1000);
        else
            autoFocusDoneView.setVisibility(View.GONE);
        updateGrid();
    }

    /**
     * Writes the same keys onCreate reads, plus the camera loader's own state; onPause calls it so
     * the values survive a restart.
     */
    private void saveUserDefaults() {
        UserDefaults.putFloat(this, "currentZoom", currentZoom);
        UserDefaults.putFloat(this, "currentScale", currentScale);
        UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
        UserDefaults.putBoolean(this, "show_grid", showGrid);
        UserDefaults.putBoolean(this, "roadEnabled", roadEnabled);
        UserDefaults.putBoolean(this, "compassEnabled", compassEnabled);
        cameraLoader.saveState(this);
    }

    /**
     * Hides the permission info panel and opens this app's system settings page, where the storage
     * permission can be granted.
     */
    public void btnTurnOn_Click(View v) {
        layInfo.setVisibility(View.GONE);
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    private Camera getCamera() {
        return cameraLoader.getCamera();
    }

    /**
     * Rotates the on-screen controls to match the device orientation; it does nothing when the
     * gallery thumbnail already targets this degree, which keeps repeated orientation events from
     * restarting animations.
     */
    private void rotateViews(int degree) {
        if (degree == imgGallery.getTargetDegree())
            return;
        // View rotation is the opposite of the device degree, except 270 maps to 90: device 90
        // gives -90, device 270 gives 90.
        int rotation = -degree;
        if (degree == 270) {
            rotation = 90;
        }
        int tY = 0;
        int tX = 0;
        // The compass layer is shifted by half its width and height so it stays in view while
        // rotated; in portrait the shift is removed.
        switch (rotation) {
            case -90:
                tY = -layCompass.getWidth() / 2;
                tX = layCompass.getHeight() / 2;
                break;
            case 0:
                tY = 0;
                tX = 0;
                break;
            case 90:
                tY = -layCompass.getWidth() / 2;
                tX = -layCompass.getHeight() / 2;
                break;
        }

        // All rotations and moves run over 300 ms with a linear interpolator so the controls turn
        // together.
        bottomViews.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        dialogContainer.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        focusBtn.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        roadBtn.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        compassBtn.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        road.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        layCompass.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        layInfoSettings.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        layCompass.animate().translationY(tY).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        layCompass.animate().translationX(tX).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        autoFocusDoneView.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        txtFlash.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        txtFlash.animate().rotation(rotation).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        // These custom views take the device degree itself rather than the negated rotation used
        // above.
        imgGallery.setDegree(screenDegree);
        flashIcon.setDegree(screenDegree);
        btnSwitchCamera.setDegree(screenDegree);
        // In landscape the bottom controls, settings panel and dialog container are moved to
        // positions computed from the preview view's size, with fixed pixel offsets; in portrait
        // they return to the positions recorded after the first layout.
        if (degree == 270) {
            bottomViews.animate().x((-bottomViews.getWidth() / 2) + bottomViews.getHeight() / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            bottomViews.animate().y(((mGPUImageView.getHeight() - bottomViews.getHeight() - bottomBar.getHeight()) / 2) + 75).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            layInfoSettings.animate().x(mGPUImageView.getWidth() / 2 - layInfoSettings.getHeight() / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            layInfoSettings.animate().y(((mGPUImageView.getHeight() - layInfoSettings.getHeight() - bottomBar.getHeight()) / 2) - 45).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().x((-dialogContainer.getWidth() / 2) + dialogContainer.getHeight()).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().y(((-pointExpDialogContainer.x) - dpToPixel(8)) / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        } else if (degree == 90) {
            // Mirror of the 270 case, placing the same views against the right side of the preview
            // view.
            bottomViews.animate().x((mGPUImageView.getWidth() - bottomViews.getWidth() / 2) - bottomViews.getHeight() / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            bottomViews.animate().y(((mGPUImageView.getHeight() - bottomViews.getHeight() - bottomBar.getHeight()) / 2) + 75).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            layInfoSettings.animate().x((-mGPUImageView.getWidth() / 2) + layInfoSettings.getHeight() / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            layInfoSettings.animate().y(((mGPUImageView.getHeight() - layInfoSettings.getHeight() - bottomBar.getHeight()) / 2) - 45).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().x((mGPUImageView.getWidth() - dialogContainer.getWidth() / 2) - dialogContainer.getHeight()).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().y(((-pointExpDialogContainer.x) - dpToPixel(8)) / 2).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        } else {
            // Portrait returns each view to the position recorded by the global layout listener in
            // onCreate.
            bottomViews.animate().x(pointExpBottomViews.x).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            bottomViews.animate().y(pointExpBottomViews.y).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            layInfoSettings.animate().x((settingsLayPoint.x)).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            layInfoSettings.animate().y((settingsLayPoint.y)).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().x((pointExpDialogContainer.x)).setDuration(300).setInterpolator(new LinearInterpolator()).start();
            dialogContainer.animate().y((pointExpDialogContainer.y)).setDuration(300).setInterpolator(new LinearInterpolator()).start();
        }
    }

    // marks that the preview should be refocused and remembers when
    private void needFocus() {
        // Only marks and timestamps the request; onSensorChanged focuses once the phone is still.
        needFocus = true;
        lastNeedFocus = new Date().getTime();
    }

    /**
     * Builds the same chain as setFilter with a zero-saturation filter between the transform and
     * the movie writer, so the preview renders in grayscale.
     */
    private void setBWFilter() {

        List<GPUImageFilter> filters = new LinkedList<>();

        // scaleFilter and mMovieWriter are replaced with the new instances, so later zoom and
        // recording calls act on this chain.
        filters.add(scaleFilter = new GPUImageTransformFilter());

        filters.add(new GPUImageSaturationFilter(0f));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(group);
        // Applies the current zoom scale to the newly created transform filter.
        updateZoom();
    }

    /**
     * Maps the exposure percent onto the camera's compensation range and applies it when it
     * changes; any camera exception is ignored after the label is updated.
     */
    private void setExposure() {
        txtExposure.setText(String.format(Locale.US, "%d%%", (int) exposureValue));
        try {
            Camera.Parameters parameters = getCamera().getParameters();

            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            // With min -12 and max 12 the range is 23; 50 percent gives (int)(-12 + 11.5) = 0,
            // which the increment below turns into 1, while 0 percent gives -12 and 100 percent
            // gives 11 then 12.
            long range = Math.abs(max - min - 1);
            int oldExposure = parameters.getExposureCompensation();
            int newExposure = (int) (min + (exposureValue / 100f) * range);
            if (newExposure > -1)
                newExposure++;
            // The camera is touched only when the computed step differs from the current one; the
            // value is also stored in cameraLoader for later reads.
            if (oldExposure != newExposure && newExposure != 0) {
                parameters.setExposureCompensation(newExposure);
                cameraLoader.setCurrentExposure(newExposure);
                getCamera().setParameters(parameters);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the filter chain as a transform filter for digital zoom followed by the movie
     * writer; onResume calls it after the camera opens, and it reapplies the current zoom.
     */
    private void setFilter() {

        List<GPUImageFilter> filters = new LinkedList<>();

        filters.add(scaleFilter = new GPUImageTransformFilter());
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(group);
        updateZoom();
    }

    /**
     * Draws the view into a new ARGB bitmap of its current size, so the view must already be laid
     * out with a non-zero width and height.
     */
    public Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    public void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        previewWidth = metrics.widthPixels;
        // The preview height is derived from the width as 16:9: a 1080 pixel wide screen gives a
        // 1920 pixel preview.
        previewHeight = (previewWidth * 16) / 9;
    }

    /**
     * True when there is an active network that is connected or connecting; the geocoding task
     * skips its lookup otherwise.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onBackPressed() {
        // A back press first closes the info panel if it is showing; otherwise the screen is left
        // only by two presses within 2000 ms.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgGallery:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.btnGrid:
                showGrid = !showGrid;
                btnGrid.setSelected(!showGrid);
                updateGrid();
                break;
            // The torch is turned off before the switch; after it, zoom, the white balance button
            // and the exposure label are refreshed for the new camera.
            case R.id.btnSwitchCamera:
                if (getCamera() != null) {
                    if (isFlashOn) {
                        turnOffFlash();
                    }
                    cameraLoader.switchCamera();
                    updateZoom();
                    updateEffectButtons();
                    updateExposureSeekBar();
                }
                break;
            case R.id.compassBtn:
                compassEnabled = !compassEnabled;
                if (compassEnabled)
                    layCompass.setVisibility(View.VISIBLE);
                else
                    layCompass.setVisibility(View.GONE);
                break;
            // Toggles the torch and the button's selected state only on devices that report a
            // flash feature.
            case R.id.flashBtn: {
                if (hasFlash) {
                    if (isFlashOn) {
                        flashBtn.setSelected(false);
                        turnOffFlash();
                    } else {
                        flashBtn.setSelected(true);
                        turnOnFlash();
                    }
                } else {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            break;
            case R.id.btnCapture:
                capture();
                break;
            case R.id.btnSettings:
                SettingsActivity.start(this);
                break;
            case R.id.txtLightMode:
                showWBDialog();
                break;
            // Turns motion-driven autofocus on or off; while it is off, taps on the preview focus
            // instead.
            case R.id.focusBtn:
                autoFocusEnabled = !autoFocusEnabled;
                focusBtn.setText(autoFocusEnabled ? "ON" : "OFF");

                if (autoFocusEnabled)
                    autoFocusDoneView.setVisibility(View.VISIBLE);
                else
                    autoFocusDoneView.setVisibility(View.GONE);
                break;
            case R.id.roadBtn:
                roadEnabled = !roadEnabled;
                if (roadEnabled)
                    road.setVisibility(View.VISIBLE);
                else
                    road.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Registers the saved photo with the media store; if the insert throws, a media scan of the
     * file path is requested instead, and a failing scan is ignored too.
     */
    private void addToGallery(File file, ContentValues values) {
        boolean insert = true;
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            insert = false;
        }
        if (!insert)
            try {
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                        (path, uri) -> {
                        });
            } catch (Exception e) {
            }
    }

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the folder cannot be created.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        // Names follow "IMG_" or "VID_" plus a yyyyMMdd_HHmmss stamp; any type other than the two
        // constants gives null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Provides a simple way of getting a device's location and is well suited for
        // applications that do not require a fine-grained location and that do not need location
        // updates. Gets the best and most recent location currently available, which may be null
        // in rare cases when a location is not available.
        Log.i(TAG, "Connected to GoogleApiClient");
        // Update requests start on every connect, while the last-known location lookup and the
        // settings check below run only when no location has been seen yet.
        startLocationUpdates();
        if (mCurrentLocation == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            } else {
                // The last known location may be null, in which case updateLocationUI does nothing
                // until the first update arrives.
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mCurrentLocation != null)
                    Log.i(TAG, mCurrentLocation.getLatitude() + "");
                updateLocationUI();
                // The settings check can show a system dialog asking to enable location; its
                // result comes back through onResult.
                checkLocationSettings();
            }
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // The final argument to {@code requestLocationUpdates()} is a LocationListener.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Either fine or coarse permission is enough to get here; this activity receives the
            // fixes through onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // Set whatever the status says, and read by onResume to decide whether to
                    // request updates again.
                    mRequestingLocationUpdates = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {

        // onPause calls this only while the client is connected.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

        Log.i(TAG, "Connection suspended");

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }


    /**
     * Each new fix replaces the current location and redraws the coordinate and address fields.
     */
    @Override
    public void onLocationChanged(Location location) {

        mCurrentLocation = location;
        updateLocationUI();

    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected void buildGoogleApiClient() {
        // The client reports connection events to this activity; onStart connects it and onStop
        // disconnects it.
        synchronized (this) {
            Log.i(TAG, "Building GoogleApiClient");
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Sets up the location request with a 10 second interval, a 5 second fastest
     * interval and high accuracy priority.
     */
    protected void createLocationRequest() {
        // High accuracy priority, 10 second interval and 5 second fastest interval.
        mLocationRequest = new LocationRequest();

        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        // The settings request carries the location request built just before it, so
        // createLocationRequest must run first.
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
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * Handles the settings check: success starts location updates, a fixable state opens the
     * system resolution dialog with REQUEST_CHECK_SETTINGS, and an unfixable one is only logged.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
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
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(GpsCameraMainActivity.this, REQUEST_CHECK_SETTINGS);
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
     * Sets the value of the UI fields for the location coordinates and address.
     */
    private void updateLocationUI() {
        // Does nothing until a location exists; otherwise refreshes the shared geomagnetic field,
        // the coordinate text and the address.
        if (mCurrentLocation != null) {
            try {
                // The field for the current position and time is stored on the shared app manager;
                // a failure is logged and the display update continues.
                GpsCameraAppManager.getInstance().geomagneticField = new GeomagneticField(
                        (float) mCurrentLocation.getLatitude(),
                        (float) mCurrentLocation.getLongitude(),
                        (float) mCurrentLocation.getAltitude(),
                        System.currentTimeMillis()
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (GpsCameraAppManager.getInstance().isCoordinatesVisible) {
                lblLat.setVisibility(View.VISIBLE);
                lblLng.setVisibility(View.VISIBLE);
                txtLat.setVisibility(View.VISIBLE);
                txtLng.setVisibility(View.VISIBLE);
                // All four coordinate views and the "Latitude" label are reset on each call, so a
                // switch away from the single-line UTM or MGRS formats restores the two-line
                // layout.
                lblLat.setText("Latitude");
                lblLng.setVisibility(View.VISIBLE);
                txtLng.setVisibility(View.VISIBLE);
                // cordType picks the notation: 0 to 4 are latitude and longitude formats, where
                // the boolean tells the converter whether the value is a latitude; other values
                // leave the previous text.
                switch (GpsCameraAppManager.getInstance().cordType) {
                    case 0:
                        txtLat.setText(CoordinateConverter.decDegs(mCurrentLocation.getLatitude()));
                        txtLng.setText(CoordinateConverter.decDegs(mCurrentLocation.getLongitude()));
                        break;
                    case 1:
                        txtLat.setText(CoordinateConverter.decDegsMicro(mCurrentLocation.getLatitude(), true));
                        txtLng.setText(CoordinateConverter.decDegsMicro(mCurrentLocation.getLongitude(), false));
                        break;
                    case 2:
                        txtLat.setText(CoordinateConverter.decMins(mCurrentLocation.getLatitude(), true));
                        txtLng.setText(CoordinateConverter.decMins(mCurrentLocation.getLongitude(), false));
                        break;
                    case 3:
                        txtLat.setText(CoordinateConverter.degMinSecs(mCurrentLocation.getLatitude(), true));
                        txtLng.setText(CoordinateConverter.degMinSecs(mCurrentLocation.getLongitude(), false));
                        break;
                    case 4:
                        txtLat.setText(CoordinateConverter.decMinSecs(mCurrentLocation.getLatitude(), true));
                        txtLng.setText(CoordinateConverter.decMinSecs(mCurrentLocation.getLongitude(), false));
                        break;
                    // UTM and MGRS are single strings built from both coordinates, so the
                    // longitude row is hidden and the first label names the grid system.
                    case 5:
                        txtLat.setText(CoordinateConverter.utmFromLatLon(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                        txtLng.setText("");
                        lblLng.setVisibility(View.GONE);
                        txtLng.setVisibility(View.GONE);
                        lblLat.setText("UTM");
                        break;
                    case 6:
                        txtLat.setText(CoordinateConverter.mgrsFromLatLon(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                        txtLng.setText("");
                        lblLng.setVisibility(View.GONE);
                        txtLng.setVisibility(View.GONE);
                        lblLat.setText("MGRS, USNG");
                        break;
                }
            } else {
                txtLng.setVisibility(View.GONE);
                txtLat.setVisibility(View.GONE);
                lblLng.setVisibility(View.GONE);
                lblLat.setVisibility(View.GONE);
            }
            // When the address is visible a lookup is started; getAddress skips it while an
            // earlier lookup is still running.
            if (GpsCameraAppManager.getInstance().isAddressVisible) {
                txtAddress.setVisibility(View.VISIBLE);
                getAddress();
            } else {
                txtAddress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called every second by timerRunnable; each line shows or hides according to the shared
     * settings flags.
     */
    private void updateTimes() {
        Date date = new Date();
        if (GpsCameraAppManager.getInstance().isDateVisible) {
            txtDate.setVisibility(View.VISIBLE);
            // The date line is the upper-case English weekday followed by the date in the pattern
            // chosen in onResume.
            txtDate.setText(String.format("%s %s", dayOfWeekFormat.format(date).toUpperCase(Locale.US), dateFormat.format(date)));
        } else {
            txtDate.setVisibility(View.GONE);
        }
        if (GpsCameraAppManager.getInstance().isTimeVisible) {
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(String.format("LOCAL %s", timeFormat.format(date)));
        } else {
            txtTime.setVisibility(View.GONE);
        }
        if (GpsCameraAppManager.getInstance().isGmtTimeVisible) {
            txtGMTTime.setVisibility(View.VISIBLE);
            txtGMTTime.setText(String.format("GMT %s", gmtTimeFormat.format(date)));
        } else {
            txtGMTTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityPaused = false;
        imgFocus.setVisibility(View.GONE);
        // Settings may change on another screen, so the patterns are reapplied here: type 0 gives
        // month-first dates and a 24-hour clock, other values give day-first dates and a 12-hour
        // clock.
        dateFormat.applyPattern(GpsCameraAppManager.getInstance().dateFormatType == 0 ? "MM.dd.yyyy" : "dd.MM.yyyy");
        timeFormat.applyPattern(GpsCameraAppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.applyPattern(GpsCameraAppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        // The GMT line uses UTC while the local line keeps the default zone.
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        startTimer();
        try {

            // The preview view must exist before openCamera; if either throws, a message is shown
            // and the rest of the resume steps, including sensors, filters and listeners, are
            // skipped.
            initGpuImageView();
            cameraLoader.openCamera();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
            return;
        }
        updateEffectButtons();
        updateExposureSeekBar();

        // The filter chain is built after the camera opens, so the zoom applied inside it can read
        // the camera's zoom ratios.
        setFilter();

        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
        compass.start();
        // The accelerometer drives the motion-based refocus in onSensorChanged; onPause
        // unregisters it.
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);
        // Location updates are requested again only when the client is still connected and a
        // request had completed earlier.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        // Reloads the photo list so the thumbnail shows the newest file, including photos changed
        // while away.
        GpsCameraFileManager.getInstance().initPhotosPaths();
        displayImage(false);
        updateLocationUI();
    }

    /**
     * Resets exposure to the middle of the range and zoom to 1x, then applies both to the camera
     * and preview.
     */
    public void onResetClicked(View view) {
        exposureValue = 50;
        currentZoom = 1;
        currentScale = 1;
        updateZoom();
        setExposure();
    }

    /**
     * Saves the rendered preview and then overwrites the same file with a snapshot of the full
     * capture layout, overlays included.
     */
    private void takePicture() {

        String folderName = getString(R.string.folder_name);
        // The file name is the current time in milliseconds plus ".jpg", used for both writes.
        String fileName = System.currentTimeMillis() + ".jpg";
        // Receives the rendered preview bitmap. The bitmap is drawn into imgLand, then the whole
        // captureLayout, including overlays, is captured and saved under the same fileName, so the
        // saved JPEG contains the overlays.
        mGPUImageView.saveToPictures(getString(R.string.folder_name), fileName, screenDegree, bitmap -> {
            // For 90 and 270 the bitmap is rotated back by the negative device degree so it fills
            // the landscape image view upright.
            if (screenDegree != 0 && screenDegree != 180) {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.postRotate(-screenDegree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            }
            // The bitmap is shown in imgLand only for the snapshot and cleared right after, so it
            // does not remain on screen.
            imgLand.setImageBitmap(bitmap);
            Bitmap bmp = captureView(captureLayout);
            imgLand.setImageBitmap(null);
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // The path is the public pictures folder, the app folder name and the file name;
            // mkdirs makes sure the folder exists.
            File file = new File(storageDir, folderName + "/" + fileName);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Saved as JPEG at quality 100; a write failure is only logged and the steps below
                // still run.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The new file is registered with the file manager before the thumbnail is refreshed,
            // so displayImage shows it.
            GpsCameraFileManager.getInstance().addPhoto(file);
            displayImage(true);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // Bucket id is the hash code of the lower-cased full path; the "_data" column carries
            // the absolute path.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
            values.put("_data", file.getAbsolutePath());

            addToGallery(file, values);
        });
    }

    /**
     * Toggles the white balance chooser: a second tap closes an open dialog; otherwise one item
     * per supported white balance mode is shown with the current mode selected.
     */
    private void showWBDialog() {
        if (dialogContainer.getChildCount() > 0) {
            dialogContainer.removeAllViews();
            txtLightMode.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        if (getCamera() != null) {
            // The light mode button is highlighted while the chooser is open and made transparent
            // again on close or dismissal.
            txtLightMode.setBackgroundColor(0xff24292d);
            Camera.Parameters parameters;
            try {
                parameters = getCamera().getParameters();
            } catch (Exception e) {

                return;
            }
            List<String> options = parameters.getSupportedWhiteBalance();
            String value = parameters.getWhiteBalance();
            if (options != null && !options.isEmpty()) {
                List<EffectItem> effects = new ArrayList<>();
                for (String option : options) {
                    // Each mode name becomes a string resource name by replacing '-' with '_', so
                    // "cloudy-daylight" looks up "cloudy_daylight"; without such a resource the
                    // raw mode name is shown.
                    int titleId = getResources().getIdentifier(option.replace('-', '_'), "string", getPackageName());
                    EffectItem effectItem = titleId == 0 ? new EffectItem(option, option) : new EffectItem(option, getResources().getString(titleId));
                    effects.add(effectItem);
                }
                // indexOf gives -1 when the current mode is not in the supported list.
                EffectsContainer effectsContainer = new EffectsContainer(effects, options.indexOf(value));
                EffectsDialog dialog = new EffectsDialog();
                dialog.setParentView(dialogContainer, effectsContainer);
                // On dismissal the chosen mode is applied to the parameters read when the chooser
                // opened and recorded in cameraLoader; camera errors are ignored.
                dialog.setOnDismissListener(effectItem -> {
                    txtLightMode.setBackgroundColor(Color.TRANSPARENT);
                    try {
                        parameters.setWhiteBalance(effectItem.getName());
                        cameraLoader.setCurrentWhiteBalance(effectItem.getName());
                        getCamera().setParameters(parameters);
                    } catch (Exception e) {
                    }
                });
            }
        }
    }

    private void startTimer() {
        // A new handler is made on each start; stopTimer removes the runnable from the handler in
        // use at that time.
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Refreshes the date and time lines and reposts itself one second later, until stopTimer
     * removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Splits currentZoom between camera zoom and the GPU scale, then updates the transform filter
     * and the label; when the camera is missing or throws, currentScale keeps its last value.
     */
    private void updateZoom() {
        try {
            Camera.Parameters parameters = getCamera().getParameters();
            if (parameters.isZoomSupported()) {
                List<Integer> zoomRatios = parameters.getZoomRatios();
                // An empty ratio list is replaced by a single 100 percent entry so the index
                // lookup below has a value.
                if (zoomRatios == null || zoomRatios.size() == 0) {
                    zoomRatios = new ArrayList<>();
                    zoomRatios.add(100);
                }
                int index = getCurrentZoomIndex(zoomRatios);
                if (parameters.getZoom() != index) {
                    parameters.setZoom(index);
                    getCamera().setParameters(parameters);
                }
                // Below the last hardware step the camera alone zooms and the GPU scale is 1; at
                // the last step the GPU covers the remainder: 6x with a top ratio of 400 gives 6 /
                // 4 = 1.5.
                if (index < zoomRatios.size() - 1) {
                    currentScale = 1;
                } else
                    currentScale = (currentZoom / (zoomRatios.get(index) / 100.0f));
            }
        } catch (Exception e) {
        }
        // The transform is a uniform scale matrix; before the filter chain exists the matrix is
        // built but not applied.
        float[] mat = new float[16];

        Matrix.setIdentityM(mat, 0);
        Matrix.scaleM(mat, 0, currentScale, currentScale, currentScale);
        if (scaleFilter != null)
            scaleFilter.setTransform3D(mat);
        txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));

    }

    /**
     * Finds the camera zoom step at or below currentZoom; ratios are percents, so 100, 120, 150
     * and 200 with 1.3x give index 1.
     */
    private int getCurrentZoomIndex(List<Integer> zoomRatios) {
        for (int i = 0; i < zoomRatios.size() - 1; i++) {
            double firstInterval = zoomRatios.get(i);
            firstInterval = firstInterval / 100;
            double secondInterval = zoomRatios.get(i + 1);
            secondInterval = secondInterval / 100;
            if (firstInterval <= currentZoom && currentZoom <= secondInterval)
                return i;
        }
        // Zoom beyond the last pair falls through to the last index: 3x with the list above gives
        // 3.
        return zoomRatios.size() - 1;
    }

    /**
     * Adds delta divided by 100 to the zoom, clamps it to 1 to TOTAL_ZOOM and applies it.
     */
    public void zoomIn(float delta) {
        currentZoom += delta / 100f;
        if (currentZoom > TOTAL_ZOOM) {
            currentZoom = TOTAL_ZOOM;
        } else if (currentZoom < 1) {
            currentZoom = 1;
        }
        // Starts as a pure GPU scale; updateZoom replaces it with the hardware-adjusted value when
        // the camera supports zoom.
        currentScale = currentZoom;
        updateZoom();
    }

    /**
     * Sets flash mode off only when the torch is on; the state and the label change only after the
     * camera accepts it, and errors are ignored.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            try {

                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                getCamera().setParameters(params);
                isFlashOn = false;
                toggleButtonImage();
                txtFlash.setText("OFF");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Uses torch mode so the light stays on while framing; state and label change only after
     * setParameters succeeds.
     */
    private void turnOnFlash() {
        if (!isFlashOn) {
            try {
                Camera.Parameters params = getCamera().getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                getCamera().setParameters(params);
                isFlashOn = true;
                toggleButtonImage();
                txtFlash.setText("ON");
            } catch (Exception e) {

            }
        }
    }

    /**
     * The white balance button is shown only when the camera loader reports white balance support.
     */
    private void updateEffectButtons() {
        if (cameraLoader.supportWhiteBalance()) {
            txtLightMode.setVisibility(View.VISIBLE);
        } else {
            txtLightMode.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the camera's stored exposure step back to a percent for the label and slider state:
     * min -2, max 2 and a current step of 0 give 50 percent.
     */
    private void updateExposureSeekBar() {
        if (cameraLoader.supportExposure()) {
            Camera.Parameters parameters = getCamera().getParameters();
            int currentExposure = cameraLoader.getCurrentExposure();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            long range = Math.abs(max - min);
            int exposurePercent = (int) (((float) (currentExposure - min) / range) * 100);
            txtExposure.setText(String.format(Locale.US, "%d%%", exposurePercent));
            exposureValue = exposurePercent;
        }
    }

    private void toggleButtonImage() {
        txtFlash.setSelected(isFlashOn);
    }

    /**
     * showGrid passes true to setShowOnlyTarget and false otherwise.
     */
    private void updateGrid() {
        if (showGrid)
            cameraGrid.setShowOnlyTarget(true);
        else
            cameraGrid.setShowOnlyTarget(false);
    }

    /**
     * Focuses on a touched area: the view rectangle is converted to camera focus coordinates, auto
     * focus mode is set with that single area, the ring is placed at the touch and one focus run
     * starts.
     */
    private void touchFocus(final Rect focusRect, Point point) {
        if (getCamera() != null) {
            try {
                // A pending hide from an earlier focus is cancelled so the ring does not vanish
                // during this one.
                focusHandler.removeCallbacks(focusRunnable);
                imgFocus.setImageResource(R.drawable.gc_focus);
                final Camera.Parameters param = getCamera().getParameters();
                // Cameras that report no focus areas skip the area setup, the ring and the focus
                // run.
                if (param.getMaxNumFocusAreas() != 0) {
                    Rect rect = new Rect();
                    // Camera areas span -1000 to 1000 on both axes: x 540 in a 1080 pixel wide
                    // view maps to 540 * 2000 / 1080 - 1000 = 0, the centre.
                    rect.set(focusRect.left * 2000 / mGPUImageView.getWidth() - 1000,
                            focusRect.top * 2000 / mGPUImageView.getHeight() - 1000,
                            focusRect.right * 2000 / mGPUImageView.getWidth() - 1000,
                            focusRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(rect, 1000));
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    param.setFocusAreas(focusAreas);
                    getCamera().setParameters(param);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The ring is centred on the raw screen point by setting its top-left margin
                    // to half its size before it.
                    params.setMargins(point.x - imgFocus.getWidth() / 2, point.y - imgFocus.getHeight() / 2, 0, 0);
                    imgFocus.setVisibility(View.VISIBLE);
                    imgFocus.setLayoutParams(params);
                    autoFocus();
                }
            } catch (Exception e) {
                // On any camera error the failure image is shown and hidden again after one
                // second.
                imgFocus.setImageResource(R.drawable.gc_focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }
            // Records a refocus request in every case, including when the camera has no focus
            // areas.
            needFocus();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Compares each accelerometer reading with the previous one on all three axes to decide when
     * to refocus.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        // The first reading after start becomes the baseline, so its deltas are zero.
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);
        if (autoFocusEnabled) {
            // Any axis change above 0.5 counts as movement and asks for refocus; once the phone
            // has been still for a second, it focuses. The first reading after start sets the
            // baseline.
            if (deltaX > .5 || deltaY > .5 || deltaZ > .5) {
                needFocus();
            } else if (needFocus && new Date().getTime() - lastNeedFocus > 1000) {
                autoFocus();
            }
        }
        // The baseline moves to every new reading, so the deltas compare consecutive samples
        // rather than a fixed rest position.
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    /**
     * The location client is connected here and disconnected in onStop, so location callbacks
     * arrive only while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }


    /**
     * Undoes onResume in turn: clock, location updates, compass, torch, recording, accelerometer,
     * camera, preview view and orientation listener, then saves preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
            }
        }
        isActivityPaused = true;
        compass.stop();
        // The torch is turned off while the camera is still open, because the call needs its
        // parameters.
        turnOffFlash();
        if (isRecording) {
            isRecording = false;
            mMovieWriter.stopRecording();
        }
        mSensorManager.unregisterListener(this);
        // The camera is released before the preview view is paused and removed; onResume creates a
        // new view and reopens the camera.
        cameraLoader.releaseCamera();
        if (mGPUImageView != null) {
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        }
        myOrientationEventListener.disable();
        // Saving last keeps zoom, focus, grid, road and compass choices, and the camera loader
        // state, for the next onCreate.
        saveUserDefaults();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
