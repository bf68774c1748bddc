/*
 * Shows a full-screen camera preview rendered through a GPUImage view, with overlays for the
 * clock, coordinates, heading, speed and a geocoded address; on capture it bakes those overlays
 * into the saved JPEG. The lifecycle drives everything. onCreate binds views and builds the
 * location client and requests, and onStart/onStop connect and disconnect that client. onResume
 * starts the one-second clock, the compass, location updates, a fresh GPU view and the camera, and
 * onPause tears them down. Location callbacks feed updateLocationUI, which also starts a
 * background reverse-geocode, gated by the loadAddress flag. The inner CameraLoader owns the
 * single open Camera, which the focus, flash, zoom and capture code all reach through
 * mCamera.mCameraInstance.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.utils.CameraHelper;
import com.dordevex.smarttools.nova.speedometer.utils.Compass;
import com.dordevex.smarttools.nova.speedometer.utils.FileManager;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;
import com.dordevex.smarttools.nova.speedometer.utils.UnitConverter;
import com.dordevex.smarttools.nova.speedometer.widgets.RotateImageViewN;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity is its own seek-bar, click, Play services connection, location and settings-result
 * listener, so `this` is what gets registered with each of those APIs.
 */
public class CameraActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ResultCallback<LocationSettingsResult> {

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 10;
    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Tag for the Log.i messages written by the location client and settings flow.
     */
    protected static final String TAG = "NarKira";
    /**
     * Constant used in the location settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;
    /**
     * All three formats use Locale.US, so day names and digits on the overlay, and therefore in
     * saved photos, do not change with the device language; they are only used from updateTimes on
     * the main thread.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
    private final SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.US);
    /**
     * Parent into which a new GPUImageView is inserted at index 0 on every resume and from which
     * it is removed on pause.
     */
    private RelativeLayout layRoot;
    private RotateImageViewN imgGallery,
            btnSwitchCamera;
    /**
     * imgPort and imgLand receive the captured frame inside the hidden portrait and landscape
     * layouts; imgFocus is the tap-to-focus marker.
     */
    private ImageView btnFlash,
            btnCapture,
            imgPort,
            imgLand, imgFocus;
    /**
     * Live overlay texts refreshed by the timer and by location fixes; takePicture copies them
     * into the "1" (portrait) and "2" (landscape) sets just before saving.
     */
    private TextView txtDayOfWeek,
            txtDate,
            txtTime,
            txtLat,
            txtLng;
    /**
     * layPort is moved to x = screenWidth in onCreate, so it lies past the right edge, is never
     * seen, and can still be drawn into a bitmap at capture; layZoom wraps the zoom bar and its
     * label.
     */
    private View layPort,
            layZoom;
    /**
     * txtGPSCourse shows the bearing reported by location fixes, while txtCourse is handed to the
     * Compass for its azimuth.
     */
    private TextView txtGPSCourse,
            txtCourse;
    private TextView txtDayOfWeek1,
            txtDate1,
            txtTime1,
            txtLat1,
            txtLng1;
    //seeker bar
    private SeekBar seekBarZoom;

    /**
     * Shows the current zoom ratio, for example "x 1.5".
     */
    private TextView txtZoom;
    /**
     * Built with the default locale in onCreate and used only by GetAddressTask on a pool thread.
     */
    private Geocoder geocoder;
    private TextView txtAddress,
            txtAddress1,
            txtAddress2;

    private TextView txtDayOfWeek2,
            txtDate2,
            txtTime2,
            txtLat2,
            txtLng2;
    private TextView txtSpeed, txtSpeed1, txtSpeed2;
    /**
     * Permission panel, shown when storage permission is refused; its button opens the app
     * settings, and Back hides it before leaving the screen.
     */
    private View layInfo;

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
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    /**
     * Tracks the status of the location updates request.
     */
    protected Boolean mRequestingLocationUpdates = false;
    /**
     * Overlay whose alpha displayImage animates to give a flash effect after a capture.
     */
    private View viewAnim;
    /**
     * Hidden landscape counterpart of layPort, also moved past the right edge in onCreate.
     */
    private View layLand;
    private GPUImageView mGPUImageView;
    private CameraHelper mCameraHelper;
    /**
     * Holder of the open camera; its fields are read directly throughout the activity.
     */
    private CameraLoader mCamera;
    private OrientationEventListener myOrientationEventListener;
    /**
     * One of 0, 90 or 270, as set by the orientation listener; takePicture passes it to
     * saveToPictures and uses it to choose between the portrait and landscape composition.
     */
    private int screenDegree = 0;
    /**
     * Display size in pixels, read once in onCreate and used for positioning views and laying out
     * the capture.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Info block inside layLand; its width is set to screenHeight so that, once rotated by 90 or
     * 270 degrees at capture, it spans the full screen height.
     */
    private View layLandInfo;
    /**
     * Gates tap-to-focus for single-finger gestures; the touch listener sets it back to true on
     * every ACTION_UP.
     */
    private boolean canFocus = true;
    /**
     * Posts focusRunnable one second after focusing ends to hide the marker; autoFocus removes any
     * pending post first, so an earlier tap's timer cannot hide a newer marker.
     */
    private Handler focusHandler = new Handler();
    /*auto focus*/
    private Runnable focusRunnable = new Runnable() {
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    /**
     * isFlashOn mirrors the torch state this code last applied and drives the button's selected
     * state; hasFlash comes from the system feature check in onCreate.
     */
    private boolean isFlashOn;
    private boolean hasFlash;
    /**
     * Writes the azimuth into txtCourse between compass.start in onResume and compass.stop in
     * onPause.
     */
    private Compass compass;
    /**
     * Recreated on each startTimer on the main thread, so the timer and all the UI it touches run
     * on the UI thread.
     */
    private Handler handler;
    /**
     * The runnable reschedules itself after each tick, so a single post in startTimer keeps the
     * clock running until stopTimer removes it.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();

            //repeat update current time every 1 seconds
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * True while no geocode task is in flight; getAddress clears it and onPostExecute sets it
     * again, so fixes that arrive every 5 to 10 s never stack lookups.
     */
    private boolean loadAddress = true;

    /**
     * Posts at once instead of with a delay, so the clock fills in immediately. A new Handler is
     * made on every call and stopTimer removes the callback from the latest one, so calls must
     * stay paired, as onResume and onPause keep them.
     */
    private void startTimer() {
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Updates only the live overlay; the portrait and landscape copies are filled from it at
     * capture time.
     */
    private void updateTimes() {
        Date now = new Date();

        txtDate.setText(dateFormat.format(now));
        txtTime.setText(timeFormat.format(now));

        // The weekday name is upper-cased with the US locale, for example "MONDAY".
        txtDayOfWeek.setText(dayOfWeekFormat.format(now).toUpperCase(Locale.US));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView adds content, which is why
        // these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sm_activity_camera);
        // Must run before the lines at the end of onCreate that use screenWidth and screenHeight
        // to size and park the hidden layouts.
        initScreenSize();
        layInfo = findViewById(R.id.layPermissionInfo);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = (RelativeLayout) findViewById(R.id.layRoot);
        imgFocus = (ImageView) findViewById(R.id.imgFocus);
        btnFlash = (ImageView) findViewById(R.id.btnFlash);
        btnCapture = (ImageView) findViewById(R.id.btnCapture);
        imgGallery = (RotateImageViewN) findViewById(R.id.imgGallery);
        /*main layout*/
        txtGPSCourse = (TextView) findViewById(R.id.txtGPSCourse);
        txtSpeed = (TextView) findViewById(R.id.txtSpeed);
        txtCourse = (TextView) findViewById(R.id.txtCourse);
        txtLat = (TextView) findViewById(R.id.txtLat);
        txtLng = (TextView) findViewById(R.id.txtLng);
        txtDayOfWeek = (TextView) findViewById(R.id.txtDayOfWeek);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        /*portrait layout*/
        layPort = findViewById(R.id.layPort);
        imgPort = (ImageView) findViewById(R.id.imgPort);
        txtLat1 = (TextView) findViewById(R.id.txtLat1);
        txtLng1 = (TextView) findViewById(R.id.txtLng1);
        txtDayOfWeek1 = (TextView) findViewById(R.id.txtDayOfWeek1);
        txtTime1 = (TextView) findViewById(R.id.txtTime1);
        txtDate1 = (TextView) findViewById(R.id.txtDate1);
        txtAddress1 = (TextView) findViewById(R.id.txtAddress1);
        txtSpeed1 = (TextView) findViewById(R.id.txtSpeed1);
        /*landscape layout*/
        layLand = findViewById(R.id.layLand);
        layLandInfo = findViewById(R.id.layLandInfo);
        imgLand = (ImageView) findViewById(R.id.imgLand);
        txtLat2 = (TextView) findViewById(R.id.txtLat2);
        txtLng2 = (TextView) findViewById(R.id.txtLng2);
        txtDayOfWeek2 = (TextView) findViewById(R.id.txtDayOfWeek2);
        txtTime2 = (TextView) findViewById(R.id.txtTime2);
        txtDate2 = (TextView) findViewById(R.id.txtDate2);
        txtAddress2 = (TextView) findViewById(R.id.txtAddress2);
        txtSpeed2 = (TextView) findViewById(R.id.txtSpeed2);
        //zoom seeker bar
        seekBarZoom = (SeekBar) findViewById(R.id.seekBarZoom);
        layZoom = findViewById(R.id.layZoom);
        txtZoom = (TextView) findViewById(R.id.txtZoom);

        seekBarZoom.setOnSeekBarChangeListener(this);
        btnFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        // Both helpers are created before the switch button is configured, because its visibility
        // depends on the helper; the button is hidden unless both a front and a back camera exist.
        mCameraHelper = new CameraHelper(this);
        // No camera is opened here; CameraLoader.onResume opens it once the GPU view exists.
        mCamera = new CameraLoader();
        btnSwitchCamera = (RotateImageViewN) findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            btnSwitchCamera.setVisibility(View.INVISIBLE);
        }
        // Maps the sensor angle into screenDegree buckets. For example, 10 or 350 maps to 0, 100
        // to 90, 180 to 0 and 250 to 270.
        myOrientationEventListener
                = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                // ORIENTATION_UNKNOWN is reported when the device lies flat, and screenDegree then
                // keeps its previous value.
                if (orientation == ORIENTATION_UNKNOWN) return;

                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    screenDegree = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    screenDegree = 0;
                } else if (orientation >= 225 && orientation < 315) {
                    screenDegree = 270;
                }
                rotateViews(screenDegree);
            }
        };
        // Runs after layZoom has been measured, so getWidth and getHeight are real. The listener
        // removes itself on its first call, so the placement happens only once; the pre-Jelly Bean
        // method name is used on older versions.
        layZoom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layZoom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layZoom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // x is screenWidth minus half the bar's width minus pxFromDp(32). For example,
                // with screenWidth 1080, a width of 600 and pxFromDp(32) of 96, x = 1080 - 300 -
                // 96 = 684.
                layZoom.setX(screenWidth - layZoom.getWidth() / 2 - SmAppManager.getInstance().pxFromDp(32));
                // Centers the bar vertically in the space above the bottom bar. With a height of
                // 1920, a bar of 600 and a bottom bar of 200, y = (1920 - 600 - 200) / 2 = 560.
                layZoom.setY((screenHeight - layZoom.getHeight() - findViewById(R.id.bottomBar)
                        .getHeight()) / 2);
            }
        });
        // Checked in onClick before any torch change is attempted.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        compass = new Compass(this);
        compass.setAzimuthTextView(txtCourse, true);
        geocoder = new Geocoder(this, Locale.getDefault());
        // Order matters here: buildLocationSettingsRequest reads mLocationRequest, so
        // createLocationRequest must run first. The client only connects later, in onStart.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
        // Width equals the screen height, so after the 90 or 270 degree rotation in takePicture
        // the block runs the full height of the screen.
        layLandInfo.getLayoutParams().width = screenHeight;
        // Both capture layouts are parked off the right edge. View.draw renders in the view's own
        // coordinates, so captureView still produces a full image of each.
        layPort.setX(screenWidth);
        layLand.setX(screenWidth);
    }

    /**
     * Shrinks the first 6 characters ("COURSE") and the last 3 ("GPS") to 60%, leaving the course
     * text between them at full size; the leading and trailing spaces of the passed-in string
     * separate it from these labels.
     */
    private SpannableString getSpannableString(String course) {
        SpannableString text = new SpannableString("COURSE" + course + "GPS");
        text.setSpan(new RelativeSizeSpan(0.6f), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setSpan(new RelativeSizeSpan(0.6f), text.length() - 3,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * The prefix "SPEED  ", two spaces included, is 7 characters long, so span end 7 shrinks
     * exactly the label to 80% and leaves the value and unit full size.
     */
    private SpannableString getSpannableStringForSpeed(String speed) {
        SpannableString text = new SpannableString("SPEED  " + speed);
        text.setSpan(new RelativeSizeSpan(0.8f), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Pixel size of the default display in its orientation when the activity is created.
     */
    public void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * A fresh GPUImageView is made on every resume, because onPause removes the previous one.
     * Index 0 puts it behind all other children of layRoot, so the overlays and buttons draw on
     * top of the preview.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            // Largest movement, in pixels along either axis, that still counts as a tap.
            private int CLICK_ACTION_THRESHHOLD = 200;

            // Euclidean distance between the first two pointers of the event.
            private float getFingerSpacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            // A gesture is a tap when it moves at most 200 px along each axis. For example,
            // (100,100) to (250,180) moves 150 and 80 and is a tap, while (100,100) to (350,100)
            // moves 250 and is not.
            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHHOLD
                        || differenceY > CLICK_ACTION_THRESHHOLD) {
                    return false;
                }
                return true;
            }

            public boolean onTouch(View v, MotionEvent event) {
                // Without a camera the event is left unconsumed.
                if (mCamera == null || mCamera.mCameraInstance == null) {
                    return false;
                }
                // Only one-finger gestures can focus. getAction is compared without masking, which
                // matches DOWN and UP as long as only one pointer is down.
                if (event.getPointerCount() == 1 && canFocus) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP: {

                            float endX = event.getX();
                            float endY = event.getY();
                            if (isAClick(startX, endX, startY, endY)) {
                                autoFocus(event);
                            }

                            break;
                        }
                    }
                }
                // Any finished gesture re-enables tap-to-focus.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    canFocus = true;
                }


                // Returning true consumes ACTION_DOWN, which is what makes the view receive the
                // later ACTION_UP of the same gesture.
                return true;
            }
        });
    }


    /**
     * Centers the marker on the touch point, switches the camera to FOCUS_MODE_AUTO if needed,
     * restarts the preview and runs one autofocus. The marker then shows success or failure and
     * hides after one second. It does nothing when no camera is open.
     */
    void autoFocus(MotionEvent event) {
        if (mCamera == null || mCamera.mCameraInstance == null) {
            return;
        }
        // Cancels the pending hide from a previous tap, so this marker stays visible for its full
        // second.
        focusHandler.removeCallbacks(focusRunnable);
        // Subtracting half the marker's size centers it on the touch; the GPU view fills layRoot,
        // so its event coordinates are used directly.
        imgFocus.setX(event.getX() - imgFocus.getWidth() / 2);
        imgFocus.setY(event.getY() - imgFocus.getHeight() / 2);
        imgFocus.setImageResource(R.drawable.sm_focus);
        imgFocus.setVisibility(View.VISIBLE);
        Camera camera = mCamera.mCameraInstance;
        camera.cancelAutoFocus();
        Camera.Parameters params = camera.getParameters();
        String focusMode = params.getFocusMode();
        // Parameters are only changed when the mode is not already auto, for example when
        // setUpCamera has chosen continuous-picture.
        if (!focusMode.contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // Any failure in setParameters, startPreview or autoFocus falls through to the failed
        // marker, which is still hidden after one second.
        try {
            camera.cancelAutoFocus();
            camera.setParameters(params);
            camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    imgFocus.setImageResource(success ? R.drawable.sm_focus_succeed : R.drawable.sm_focus_failed);
                    focusHandler.postDelayed(focusRunnable, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            imgFocus.setImageResource(R.drawable.sm_focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
    }

    /**
     * The button's selected state, and so its drawable state, follows isFlashOn.
     */
    private void toggleButtonImage() {
        btnFlash.setSelected(isFlashOn);
    }

    /**
     * Torch mode keeps the light on continuously during the preview. It is a no-op if the torch is
     * already on or no camera is open. If setParameters throws, the exception is printed and
     * isFlashOn stays false.
     */
    private void turnOnFlash() {
        try {
            if (!isFlashOn) {
                if (mCamera.mCameraInstance == null) {
                    return;
                }

                Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.mCameraInstance.setParameters(parameters);
                isFlashOn = true;

                // changing button/switch image
                toggleButtonImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isFlashOn is cleared only after the parameters have been applied. Both onPause and the
     * camera switch call this while the camera is still open.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            if (mCamera.mCameraInstance == null) {
                return;
            }

            Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.mCameraInstance.setParameters(parameters);
            isFlashOn = false;

            // changing button/switch image
            toggleButtonImage();
        }
    }

    /**
     * progress is a zoom index from 0 to getMaxZoom, the bar's maximum as set in onResume.
     * getZoomRatios returns ratios times 100, so an entry of 150 shows "x 1.5". releaseCamera
     * resets progress to 0 before releasing, so this runs while the camera is still open. If no
     * camera is open, the resulting exception is caught and printed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            Camera.Parameters params = mCamera.mCameraInstance.getParameters();
            params.setZoom(progress);
            mCamera.mCameraInstance.setParameters(params);
            float zoomRatio = (float) (params.getZoomRatios().get(progress))
                    / 100;
            txtZoom.setText(String.format(Locale.US, "x %.1f", zoomRatio));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; zoom is applied only in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Dispatches the four buttons registered in onCreate by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgGallery:
                // The gallery is started first and the viewer second, so the viewer opens on top
                // at position 0 when photos exist, and Back returns to the gallery.
                startActivity(new Intent(this, GalleryActivity.class));
                if (FileManager.getInstance().getFilesCount() > 0) {
                    Intent intent = new Intent(this, PhotoViewActivity.class);
                    intent.putExtra("pos", 0);
                    startActivity(intent);
                }
                break;
            case R.id.btnFlash:
                if (!hasFlash) {
                    // The application context is used for the toast, so it does not depend on this
                    // activity's window.
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support " +
                            "flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            case R.id.btnCapture:
                capture();
                break;
            case R.id.btnSwitchCamera:

                // The torch is turned off while the current camera is still open, because
                // switchCamera releases that camera and the new one starts with default
                // parameters.
                if (isFlashOn) {
                    turnOffFlash();
                }

                mCamera.switchCamera();
                break;
        }
    }

    /**
     * Aborts if storage permission is missing; onRequestPermissionsResult retries one second after
     * a grant. It reopens the current camera if none is open. A continuous-picture camera shoots
     * at once; otherwise the camera runs one autofocus first when FOCUS_MODE_AUTO is supported, or
     * shoots directly when it is not.
     */
    private void capture() {
        if (!checkPermissionsForCapture()) {
            return;
        }
        if (mCamera.mCameraInstance == null) {

            mCamera.mCameraInstance = mCamera.getCameraInstance(mCamera.mCurrentCameraId);
        }
        if (mCamera.mCameraInstance != null) {
            if (mCamera.mCameraInstance.getParameters().getFocusMode()
                    .equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                List<String> focusModes
                        = mCamera.mCameraInstance.getParameters().getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    try {
                        mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                // The picture is taken whether focus succeeded or not.
                                takePicture();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If autoFocus throws, the shot still goes ahead without focusing.
                        takePicture();
                    }
                } else {
                    takePicture();
                }
            }
        }
    }

    /**
     * Copies the live overlay, including the address visibility, into both hidden layouts so
     * whichever one is drawn matches the screen. It then saves the GPU frame, composes it with the
     * overlay into a new JPEG, and registers that file.
     */
    private void takePicture() {
        txtLat1.setText(txtLat.getText());
        txtLng1.setText(txtLng.getText());
        txtDayOfWeek1.setText(txtDayOfWeek.getText());
        txtTime1.setText(txtTime.getText());
        txtDate1.setText(txtDate.getText());
        txtAddress1.setText(txtAddress.getText());
        txtAddress1.setVisibility(txtAddress.getVisibility());
        txtSpeed1.setText(txtSpeed.getText());

        txtLat2.setText(txtLat.getText());
        txtLng2.setText(txtLng.getText());
        txtDayOfWeek2.setText(txtDayOfWeek.getText());
        txtTime2.setText(txtTime.getText());
        txtDate2.setText(txtDate.getText());
        txtAddress2.setText(txtAddress.getText());
        txtAddress2.setVisibility(txtAddress.getVisibility());
        txtSpeed2.setText(txtSpeed.getText());
        final String albumName = getString(R.string.folder_name);
        // The name uses the pattern yyyyMMdd_HHmmss and therefore has one-second resolution, so
        // two captures within the same second produce the same file name.
        SimpleDateFormat imageFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        final String fileName = imageFormat.format(new Date()) + ".jpg";
        mGPUImageView.saveToPictures(albumName, fileName, screenDegree, new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Bitmap bitmap) {
                Bitmap newBitmap;
                // Portrait composition: the frame goes into imgPort and the whole layPort, frame
                // plus info, is drawn to a bitmap.
                if (screenDegree == 0 || screenDegree == 180) {
                    imgPort.setImageBitmap(bitmap);
                    newBitmap = captureView(layPort);
                } else {
                    // The info rotation is the complement of the final image rotation. For 270,
                    // the info turns 90 and the bitmap turns 270; for 90, the info turns 270 and
                    // the bitmap turns 90. Both add up to 360, so the text ends up upright in the
                    // saved image.
                    if (screenDegree == 270) {
                        layLandInfo.setRotation(90);
                        // Rotation pivots on the view's center, so setting y to (screenHeight -
                        // height) / 2 centers it vertically. Setting x to screenWidth - (width +
                        // height) / 2 puts its center at screenWidth - height / 2, so the rotated
                        // block, height pixels wide, touches the right edge.
                        layLandInfo.setY((screenHeight - layLandInfo.getHeight()) / 2);
                        layLandInfo.setX(screenWidth - (layLandInfo.getWidth()
                                + layLandInfo.getHeight()) / 2);
                    } else {
                        layLandInfo.setRotation(270);
                        layLandInfo.setY((screenHeight - layLandInfo.getHeight()) / 2);
                        // With width 1920 and height 300, x = -(1920 - 300) / 2 = -810 and the
                        // center is at -810 + 960 = 150, so the rotated block spans 0 to 300
                        // against the left edge.
                        layLandInfo.setX(-(layLandInfo.getWidth() - layLandInfo.getHeight()) / 2);
                    }
                    imgLand.setImageBitmap(bitmap);

                    newBitmap = captureView(layLand);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(screenDegree);

                    // The rotated bitmap swaps width and height for 90 and 270 degrees; passing
                    // true enables filtering while rotating.
                    newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap
                            .getHeight(), matrix, true);
                }
                // The final file goes to the album subfolder of the public Pictures directory;
                // mkdirs has no effect when the folder already exists.
                File picturesDir = Environment.getExternalStoragePublicDirectory(Environment
                        .DIRECTORY_PICTURES);
                File photo = new File(picturesDir, albumName + "/" + fileName);
                try {

                    //noinspection ResultOfMethodCallIgnored
                    photo.getParentFile().mkdirs();
                    // The stream is closed in finally even if compress throws. An IOException is
                    // only printed, and the photo is registered below either way.
                    FileOutputStream out = new FileOutputStream(photo);
                    try {
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The path is added to FileManager before displayImage, so the thumbnail shows
                // this photo and the flash animation plays.
                FileManager.getInstance().addPhoto(photo);
                displayImage(true);
                try {
                    // Inserts a MediaStore row so other gallery apps list the file. BUCKET_ID is
                    // the hash of the lower-cased full path, the display name is the lower-cased
                    // file name, and "_data" holds the absolute path. Failures are only printed.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE,
                            getString(R.string.app_name));
                    values.put(MediaStore.Images.Media.DESCRIPTION,
                            getString(R.string.app_name));
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                            System.currentTimeMillis());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID,
                            photo.toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, photo
                            .getName().toLowerCase(Locale.US));
                    values.put("_data", photo.getAbsolutePath());

                    getContentResolver().insert(MediaStore.Images.Media
                            .EXTERNAL_CONTENT_URI, values);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Draws the view at its current laid-out size into an ARGB_8888 bitmap. The view must already
     * have a non-zero size, since Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap
                .createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void rotateViews(int degree) {
    }

    /**
     * Registers this activity for connection success and failure and adds the LocationServices
     * API; the client connects in onStart.
     */
    protected void buildGoogleApiClient() {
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
     * Sets up the location request with a high accuracy priority.
     */
    protected void createLocationRequest() {
        // Requests high-accuracy fixes about every 10 s and at most every 5 s, with both values
        // taken from the constants above.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link LocationSettingsRequest.Builder} to build
     * a {@link LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        // Wraps mLocationRequest, so it must be built after createLocationRequest.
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
        // The outcome arrives in this activity's onResult(LocationSettingsResult).
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        mLocationSettingsRequest);
        result.setResultCallback(this);
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Updates are requested on every connect. The last-known fix and the settings check are
        // used only while no location is known yet, and only when either location permission is
        // granted.
        Log.i(TAG, "Connected to GoogleApiClient");
        startLocationUpdates();
        // If no location is known yet, take the last known one.
        if (mCurrentLocation == null) {
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission
                            .ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // getLastLocation can return null; updateLocationUI ignores a null location.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            updateLocationUI();
            // Check the location settings of the device and start location updates if these
            // settings are satisfied.
            checkLocationSettings();
        }
    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the stored location and refreshes the overlay, including a geocode if
        // none is running.
        mCurrentLocation = location;
        updateLocationUI();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * Called from GetAddressTask's background thread; it counts a network that is connected or
     * still connecting as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Requests location updates if a location permission has been granted.
     */
    protected void startLocationUpdates() {
        // Either fine or coarse permission is enough; with neither, the method returns and no
        // updates start.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Any exception from the request is printed and updates stay off until the next
            // attempt.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // Set when the request's result arrives, whatever the status code.
                    mRequestingLocationUpdates = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets the value of the UI fields for the location latitude, longitude, course, speed and address.
     */
    private void updateLocationUI() {
        // Nothing changes before the first fix.
        if (mCurrentLocation != null) {
            txtLat.setText(UnitConverter.convertLatitudeToDMS(mCurrentLocation
                    .getLatitude()));
            txtLng.setText(UnitConverter.convertLongitudeToDMS(mCurrentLocation.getLongitude()));
            // The bearing is cast to int for headingSymbol and printed rounded with %.0f, so a
            // bearing of 44.6 prints as 45.
            txtGPSCourse.setText(getSpannableString(String.format(Locale.US, " %s %.0f° ",
                    UnitConverter.headingSymbol((int) mCurrentLocation.getBearing()),
                    mCurrentLocation
                            .getBearing())));
            // getSpeed is in metres per second; isMetric picks km/h or mph, printed to one
            // decimal.
            double mpsSpeed = mCurrentLocation.getSpeed();
            if (SmAppManager.getInstance().isMetric) {
                txtSpeed.setText(getSpannableStringForSpeed(String.format(Locale.US, "%.1f KM/H"
                        , UnitConverter.mpsToKmh(mpsSpeed))));
            } else {
                txtSpeed.setText(getSpannableStringForSpeed(String.format(Locale.US, "%.1f MPH",
                        UnitConverter.mpsToMph(mpsSpeed))));
            }
            // Called on every fix, but getAddress starts a task only when none is running.
            getAddress();
        }
    }

    /**
     * Passes the latitude and longitude by value, so later fixes do not affect a lookup already
     * running.
     */
    private void getAddress() {
        if (loadAddress) {
            loadAddress = false;
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentLocation
                    .getLatitude(), mCurrentLocation
                    .getLongitude());
        }
    }

    /**
     * Returns an empty string when offline, when nothing is found, or on an IOException. It
     * prefers the first address line unless that line is "Unnamed Road"; otherwise it joins the
     * admin area, locality, country and postal code.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {

        @Override
        protected String doInBackground(Double... params) {
            if (!isOnline()) {
                return "";
            }
            try {
                List<Address> places = geocoder
                        .getFromLocation(params[0], params[1], 1);
                if (places == null || places.size() == 0) return "";
                Address place = places.get(0);
                String line = place.getAddressLine(0);
                String adminArea = place.getAdminArea();
                String namedLocation = place.getLocality();
                String countryName = place.getCountryName();
                String postalCode = place.getPostalCode();
                if (line != null && line.length() > 0 && !line.contentEquals("Unnamed Road")) {
                    return line;
                }
                // Fall back to the address parts when there is no usable address line
                String addressStr = "";
                if (adminArea != null && adminArea.length() > 0) {
                    addressStr += adminArea;
                    addressStr += ", ";
                }
                if (namedLocation != null && namedLocation.length() > 0) {
                    addressStr += namedLocation;
                    addressStr += ", ";
                }
                if (countryName != null && countryName.length() > 0) {
                    addressStr += countryName;
                    addressStr += ", ";
                }

                if (postalCode != null && postalCode.length() > 0) {
                    addressStr += postalCode;
                    addressStr += ", ";
                }

                if (addressStr.length() > 0) {
                    // Removes the trailing ", ". For example, "Region, Town, 12345, " becomes
                    // "Region, Town, 12345"; when no part was present, the result stays empty.
                    addressStr = addressStr.substring(0, addressStr.length() - 2);
                }

                return addressStr;
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            // Runs on the main thread. It strips "Unnamed Road" fragments, so "Unnamed Road, Town"
            // becomes "Town".
            address = address.replace("Unnamed Road, ", "").replace("Unnamed Road,", "")
                    .replace("Unnamed Road", "");
            // Re-enables lookups before touching the UI, so the next fix can start a new task.
            loadAddress = true;
            if (txtAddress != null) {
                // An empty result keeps an address already shown; the field is hidden only when it
                // has never had text.
                if (address.length() > 0) {
                    txtAddress.setText(address);
                    txtAddress.setVisibility(View.VISIBLE);
                } else if (txtAddress.getText().length() == 0) {
                    txtAddress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client connects here and disconnects in onStop, while location updates are started
        // and stopped separately in onResume and onPause.
        mGoogleApiClient.connect();
    }


    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CHECK_SETTINGS comes from startResolutionForResult in onResult; if the user
        // accepts, updates are requested again.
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
     * Hides the permission panel and opens this app's details page in system settings.
     */
    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);
        //Open the specific App Info page:
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // onResume brings the screen back up in a fixed order.
        super.onResume();
        startTimer();
        compass.start();
        imgFocus.setVisibility(View.GONE);
        // Location updates are restarted whenever the client is still connected, since onPause
        // removed them and onConnected will not run again.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Updates are restarted whenever the client is still connected, since onPause
            // removed them and onConnected will not run again.
            startLocationUpdates();
        }
        // The GPU view must exist before mCamera.onResume, because setUpCamera hands the camera to
        // mGPUImageView.getGPUImage().
        initGpuImageView();
        mCamera.onResume();

        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
        // Photo paths are rescanned before displayImage picks the newest one for the thumbnail.
        FileManager.getInstance().initPhotosPaths();
        displayImage(false);
        try {
            // If no camera opened, the exception is caught and the zoom controls stay as they
            // were. Otherwise the zoom panel is hidden when zoom is unsupported, and the bar's
            // maximum is set to getMaxZoom.
            Camera.Parameters params = mCamera.mCameraInstance.getParameters();
            layZoom.setVisibility(params.isZoomSupported() ? View.VISIBLE : View.GONE);
            if (params.isZoomSupported()) {
                seekBarZoom.setMax(params.getMaxZoom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Stops the timer, location updates, torch, compass, orientation listener and camera, and
        // drops the GPU view.
        super.onPause();
        stopTimer();
        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        // Must run before mCamera.onPause, because turning the torch off needs the camera that is
        // about to be released.
        turnOffFlash();
        compass.stop();

        myOrientationEventListener.disable();
        try {
            // The camera is released before the GPU view is paused and removed; a new view is
            // created in the next onResume.
            mCamera.onPause();
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back hides the permission panel. Otherwise the activity handles Back normally
        // and then sends NVApplication.SHOW_AD through LocalBroadcastManager.
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        }
    }

    /**
     * SUCCESS starts updates. RESOLUTION_REQUIRED opens the system dialog, whose answer arrives in
     * onActivityResult. SETTINGS_CHANGE_UNAVAILABLE is only logged.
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
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be " +
                        "fixed here. Dialog not created.");
                break;
        }
    }

    /**
     * Keeps the client connected and only removes this listener; the flag is cleared when removal
     * completes.
     */
    protected void stopLocationUpdates() {
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        mRequestingLocationUpdates = false;
                    }
                });
    }

    /**
     * Separates the storage permission result in onRequestPermissionsResult from other requests.
     */
    private static final int REQUEST_CODE_CAPTURE_PERM = 100;

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, the permission is requested and
     * false is returned, so capture stops and the retry happens in the permission callback.
     */
    private boolean checkPermissionsForCapture() {
        int havePermission = PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            havePermission = PackageManager.PERMISSION_DENIED;
        }
        if (havePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_CAPTURE_PERM);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry makes this false. An empty results array leaves it true, and capture
        // then checks the permission itself.
        boolean hasGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasGranted = false;
                break;
            }
        }

        if (requestCode == REQUEST_CODE_CAPTURE_PERM) {
            if (hasGranted) {
                // Retries the capture after one second, and only while a GPU view exists.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mGPUImageView != null) {
                            capture();
                        }
                    }
                }, 1000);
            } else {
                // On refusal, the panel whose button leads to the app settings is shown.
                layInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * mCurrentCameraId persists across pause and resume, so the same camera reopens on resume.
     * mCameraInstance is null whenever no camera is open, and every caller checks for that.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        /**
         * Returns null instead of throwing when the camera cannot be opened.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Opens the camera, prefers continuous-picture focus, applies the parameters, then hands
         * the camera to GPUImage with the display rotation. If opening fails, mCameraInstance
         * stays null and nothing else is set up.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) {
                return;
            }
            Camera.Parameters parameters = mCameraInstance.getParameters();
            // Try to set the focus mode to continuous-picture
            List<String> list = parameters.getSupportedFocusModes();
            if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // iso values
            parameters.get("iso-values");

            mCameraInstance.setParameters(parameters);

            // Set the camera display orientation
            int rotation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);

            CameraHelper.CameraInfo2 info = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, info);

            // The front camera's preview is flipped horizontally so it appears mirrored.
            boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImageView.getGPUImage()
                    .setUpCamera(mCameraInstance, rotation, flipHorizontal, false);
        }

        /**
         * The old camera is released before the next one opens. Ids cycle modulo the camera count,
         * so with two cameras the id goes 0, 1, 0.
         */
        void switchCamera() {

            releaseCamera();
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        void onPause() {
            releaseCamera();
        }

        /**
         * Chooses continuous-picture focus when supported and, when focus areas are supported,
         * passes null to return them to the driver default.
         */
        void changeToPhoto() {
            Camera.Parameters params = mCameraInstance.getParameters();
            List<String> list = params.getSupportedFocusModes();
            if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(null);
            }

            mCameraInstance.setParameters(params);
        }

        /**
         * Same as changeToPhoto, but with continuous-video focus.
         */
        void changeToVideo() {
            Camera.Parameters params = mCameraInstance.getParameters();
            List<String> list = params.getSupportedFocusModes();
            if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(null);
            }

            mCameraInstance.setParameters(params);
        }

        void refreshCamera() {
            releaseCamera();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * The zoom bar is reset to 0 first, which applies zoom 0 while the camera is still open.
         * The preview callback is cleared before release, and the field is nulled so the rest of
         * the activity sees no camera; a second call only resets the bar.
         */
        void releaseCamera() {
            seekBarZoom.setProgress(0);
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }


    }

    /**
     * Shows the newest photo's thumbnail through ImageLoader when FileManager has one. When
     * animate is true, viewAnim fades to opaque over 200 ms and drops back to transparent when the
     * animation ends, giving a shutter flash.
     */
    private void displayImage(boolean animate) {
        final String imageUri = FileManager.getInstance().getNewPhotoUri();
        if (imageUri != null) {
            ImageLoader.getInstance().displayImage(imageUri, imgGallery);
        }
        if (animate) {
            viewAnim.animate().alpha(1f).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).setListener(new Animator
                    .AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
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
}
