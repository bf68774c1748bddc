package com.dordevex.smarttools.nova.gpscamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.HostGeocoder;
import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpscamera.utils.CameraGridView;
import com.dordevex.smarttools.nova.gpscamera.utils.CameraLoader;
import com.dordevex.smarttools.nova.gpscamera.utils.CoordinateConverter;
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraAppManager;
import com.dordevex.smarttools.nova.gpscamera.utils.UnitConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostGeocoder.class)
public class GpsCameraMainActivityTest {
    private static final int FRAME_WIDTH = 16, FRAME_HEIGHT = 12;
    private Application app;
    private Sensor accelerometer, magnetometer;
    ActivityController<GpsCameraMainActivity> controller;

    @Before
    public void setUp() {
        // each test is a fresh process, which holds no settings yet
        ReflectionHelpers.setStaticField(GpsCameraAppManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "auto,continuous-picture");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "auto");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** The phone's camera: its facing, and the settings its driver offers. */
    static void addCamera(int id, int facing, String focusModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
        Camera device = Camera.open(id);
        Camera.Parameters parameters = device.getParameters();
        parameters.setPreviewSize(FRAME_WIDTH, FRAME_HEIGHT);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,200,400");
        parameters.set("zoom", "0");
        parameters.set("min-exposure-compensation", "-12");
        parameters.set("max-exposure-compensation", "12");
        parameters.set("exposure-compensation", "0");
        parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight");
        parameters.set("whitebalance", "auto");
        parameters.set("focus-mode-values", focusModes);
        parameters.set("focus-mode", "auto");
        parameters.set("max-num-focus-areas", "1");
        device.setParameters(parameters);
        device.release();
    }

    GpsCameraMainActivity start() {
        controller = Robolectric.buildActivity(GpsCameraMainActivity.class, new Intent(app, GpsCameraMainActivity.class))
                .setup().visible();
        idle(Duration.ofMillis(10));
        return controller.get();
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static Camera camera(GpsCameraMainActivity activity) {
        return ((CameraLoader) ReflectionHelpers.getField(activity, "cameraLoader")).getCamera();
    }

    /** One NV21 preview frame of a single grey. */
    static byte[] frame(int grey) {
        byte[] data = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        Arrays.fill(data, 0, FRAME_WIDTH * FRAME_HEIGHT, (byte) grey);
        Arrays.fill(data, FRAME_WIDTH * FRAME_HEIGHT, data.length, (byte) 128);
        return data;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void hold(View slider, float x, Duration duration) {
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        idle(duration);
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idle(Duration.ofSeconds(1));
    }

    void sendSensors(float[] gravity, float[] field, int times) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < times; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(gravity.clone()).build(), accelerometer);
            if (field != null) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(magnetometer).setValues(field.clone()).build(), magnetometer);
            }
        }
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    void simulateFix(Location location) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(Duration.ofMillis(10));
    }

    @Test
    public void previewShowsEachCameraFrameTurnedUpright() {
        GpsCameraMainActivity activity = start();
        shadowOf(camera(activity)).invokePreviewCallback(frame(200));
        ViewGroup gpuImage = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
        ImageView preview = (ImageView) gpuImage.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(FRAME_HEIGHT, shown.getWidth());
        assertEquals(FRAME_WIDTH, shown.getHeight());
        assertEquals(Color.rgb(200, 200, 200), shown.getPixel(0, 0));
    }

    @Test
    public void aPhoneWithoutACameraIsToldSo() {
        ShadowCamera.clearCameraInfo();
        GpsCameraMainActivity activity = start();
        assertEquals("Failed to open the camera", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
    }

    @Test
    public void holdingTheZoomSliderZoomsInAndIsKeptAfterARestart() {
        GpsCameraMainActivity activity = start();
        View slider = activity.findViewById(R.id.zoomSlider);
        hold(slider, slider.getWidth() - 1, Duration.ofMillis(250));
        assertEquals("4.0x", text(activity.findViewById(R.id.layRoot), R.id.txtZoom));
        assertEquals(1, camera(activity).getParameters().getZoom());
        hold(slider, 0, Duration.ofMillis(2000));
        assertEquals("1.0x", text(activity.findViewById(R.id.layRoot), R.id.txtZoom));
        assertEquals(0, camera(activity).getParameters().getZoom());
        hold(slider, slider.getWidth() - 1, Duration.ofMillis(50));
        controller.pause().stop().destroy();
        assertEquals("2.0x", text(start().findViewById(R.id.layRoot), R.id.txtZoom));
    }

    @Test
    public void exposureSliderSetsCompensationAndResetCentresIt() {
        GpsCameraMainActivity activity = start();
        View root = activity.findViewById(R.id.layRoot);
        assertEquals("50%", text(root, R.id.txtExposure));
        hold(activity.findViewById(R.id.lightSlider), 0, Duration.ofMillis(250));
        assertEquals("20%", text(root, R.id.txtExposure));
        assertEquals(-7, camera(activity).getParameters().getExposureCompensation());
        click(root, "RESET");
        assertEquals("50%", text(root, R.id.txtExposure));
        assertEquals(1, camera(activity).getParameters().getExposureCompensation());
    }

    @Test
    public void whiteBalancePickerListsTheCameraModesAndSetsThePickedOne() {
        GpsCameraMainActivity activity = start();
        activity.findViewById(R.id.txtLightMode).performClick();
        ViewGroup container = activity.findViewById(R.id.dialogContainer);
        ListView list = (ListView) container.getChildAt(0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("CLOUDY", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        // the list is as wide as its words, and the current mode is in the packed bold font
        idle(Duration.ofMillis(10));
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView row = (TextView) list.getChildAt(i);
            assertEquals(row.getText().toString(), 1, row.getLineCount());
            assertEquals(i == 0, row.getTypeface().isBold());
        }
        list.performItemClick(null, 2, 2);
        assertEquals("cloudy-daylight", camera(activity).getParameters().getWhiteBalance());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void torchTurnsOnAndOffWhereThePhoneHasAFlash() {
        GpsCameraMainActivity activity = start();
        activity.findViewById(R.id.flashBtn).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity = start();
        activity.findViewById(R.id.flashBtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        assertEquals("ON", text(activity.findViewById(R.id.layRoot), R.id.txtFlash));
        activity.findViewById(R.id.flashBtn).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
        assertEquals("OFF", text(activity.findViewById(R.id.layRoot), R.id.txtFlash));
    }

    @Test
    public void switchCameraOpensTheOtherCamera() {
        GpsCameraMainActivity activity = start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void gridButtonTogglesTheGrid() {
        GpsCameraMainActivity activity = start();
        CameraGridView grid = activity.findViewById(R.id.cameraGrid);
        boolean before = grid.getShowOnlyTarget();
        activity.findViewById(R.id.btnGrid).performClick();
        assertEquals(!before, grid.getShowOnlyTarget());
        assertEquals(activity.findViewById(R.id.btnGrid).isSelected(), before);
    }

    @Test
    public void autoFocusModeFocusesOnceThePhoneIsStillAfterMoving() throws InterruptedException {
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "auto");
        GpsCameraMainActivity activity = start();
        assertEquals("ON", text(activity.findViewById(R.id.layRoot), R.id.focusBtn));
        sendSensors(new float[]{0, 0, 9.8f}, null, 1);
        sendSensors(new float[]{3, 0, 9.8f}, null, 1);
        sendSensors(new float[]{3, 0, 9.8f}, null, 1);
        assertFalse(shadowOf(camera(activity)).hasRequestedAutoFocus());
        Thread.sleep(1100);
        sendSensors(new float[]{3, 0, 9.8f}, null, 1);
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
        shadowOf(camera(activity)).invokeAutoFocusCallback(true, camera(activity));
        assertEquals(R.drawable.gc_focus_succeed, shadowOf(((ImageView) activity.findViewById(R.id.imgFocus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withAutoFocusOffATapFocusesOnThatPoint() {
        GpsCameraMainActivity activity = start();
        activity.findViewById(R.id.focusBtn).performClick();
        assertEquals("OFF", text(activity.findViewById(R.id.layRoot), R.id.focusBtn));
        assertEquals(View.GONE, activity.findViewById(R.id.autofocuseDoneView).getVisibility());
        View preview = ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f, 0));
        Camera.Parameters parameters = camera(activity).getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(0, parameters.getFocusAreas().get(0).rect.centerX());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgFocus).getVisibility());
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
    }

    @Test
    public void compassShowsTheHeadingCorrectedToTrueNorthOnceAFixIsIn() {
        GpsCameraMainActivity activity = start();
        sendSensors(new float[]{0, 0, 9.8f}, new float[]{0, 30, -40}, 50);
        assertEquals("0°N", text(activity.findViewById(R.id.layRoot), R.id.txtCourse));
        simulateFix(fix(64.0, -150.0));
        sendSensors(new float[]{0, 0, 9.8f}, new float[]{0, 30, -40}, 50);
        float declination = new GeomagneticField(64f, -150f, 0f, System.currentTimeMillis()).getDeclination();
        int heading = (int) ((declination + 360) % 360);
        assertEquals(heading + "°" + UnitConverter.headingSymbol(heading), text(activity.findViewById(R.id.layRoot), R.id.txtCourse));
    }

    @Test
    public void compassPanelAndRoadGuideHideAndShowAndAreKeptAfterARestart() {
        GpsCameraMainActivity activity = start();
        activity.findViewById(R.id.compassBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layCompass).getVisibility());
        activity.findViewById(R.id.roadBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.road).getVisibility());
        controller.pause().stop().destroy();
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.layCompass).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.road).getVisibility());
        activity.findViewById(R.id.compassBtn).performClick();
        activity.findViewById(R.id.roadBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layCompass).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.road).getVisibility());
    }

    @Test
    public void aFixShowsItsCoordinatesAndAddress() throws InterruptedException {
        GpsCameraMainActivity activity = start();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main Street, Lawrence");
        HostGeocoder.answer(address);
        simulateFix(fix(38.959390, -95.265483));
        View root = activity.findViewById(R.id.layRoot);
        assertEquals("Latitude", text(root, R.id.lblLat));
        assertEquals("38.959390°", text(root, R.id.txtLat));
        assertEquals("-95.265483°", text(root, R.id.txtLng));
        for (int i = 0; i < 500 && text(root, R.id.txtAddress).isEmpty(); i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        assertEquals("1 Main Street, Lawrence", text(root, R.id.txtAddress));
    }

    @Test
    public void fixesStillShowAfterAPauseWithoutAStop() {
        GpsCameraMainActivity activity = start();
        controller.pause();
        idle(Duration.ofMillis(10));
        controller.resume();
        idle(Duration.ofMillis(10));
        simulateFix(fix(38.959390, -95.265483));
        assertEquals("38.959390°", text(activity.findViewById(R.id.layRoot), R.id.txtLat));
    }

    @Test
    public void dateLocalAndGmtTimeTick() {
        GpsCameraMainActivity activity = start();
        View root = activity.findViewById(R.id.layRoot);
        Date now = new Date();
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now).toUpperCase(Locale.US) + " "
                + new SimpleDateFormat("MM.dd.yyyy", Locale.US).format(now), text(root, R.id.txtDate));
        assertTrue(text(root, R.id.txtTime).matches("LOCAL \\d\\d:\\d\\d:\\d\\d"));
        SimpleDateFormat gmt = new SimpleDateFormat("HH:mm", Locale.US);
        gmt.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        assertTrue(text(root, R.id.txtGMTTime).startsWith("GMT " + gmt.format(new Date())));
    }

    @Test
    public void locationSettingsCheckAsksToTurnOnGpsWhenItIsOff() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GpsCameraMainActivity activity = start();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.getAction());
    }

    @Test
    public void captureSavesOneJpegWithTheOverlaysDrawnIn() throws java.io.IOException {
        GpsCameraMainActivity activity = start();
        shadowOf(camera(activity)).invokePreviewCallback(frame(200));
        activity.findViewById(R.id.btnCapture).performClick();
        idle(Duration.ofSeconds(1));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.folder_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        View capture = activity.findViewById(R.id.captureLayout);
        assertEquals(capture.getWidth(), photo.getWidth());
        assertEquals(200, Color.red(photo.getPixel(capture.getWidth() / 2, 10)), 4);
        View info = activity.findViewById(R.id.layInfoSettings);
        assertTrue(Color.red(photo.getPixel(info.getLeft() + 2, info.getTop() + 2)) < 150);
    }

    @Test
    public void galleryThumbnailShowsTheLastPhotoAtStartAndOpensTheGallery() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.folder_name));
        folder.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(folder, "1.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        GpsCameraMainActivity activity = start();
        ImageView thumbnail = activity.findViewById(R.id.imgGallery);
        // until the photo is read, the thumbnail shows its placeholder word
        for (int i = 0; i < 500 && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.sm_word_gallery; i++) {
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        assertNotEquals(R.drawable.sm_word_gallery, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        thumbnail.performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStoragePermissionLeadsToTheAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GpsCameraMainActivity activity = start();
        activity.findViewById(R.id.btnCapture).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layInfo).getVisibility());
        assertEquals(app.getString(R.string.capture_permission), text(activity.findViewById(R.id.layRoot), R.id.txtInfo));
        shadowOf(activity).clearNextStartedActivities();
        click(activity.findViewById(R.id.layInfo), "Turn on");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }

    @Test
    public void ratePromptAfterThreeLaunchesAndThreeDays() {
        start();
        controller.pause().stop().destroy();
        start();
        controller.pause().stop().destroy();
        start();
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
        controller.pause().stop().destroy();
        android.content.SharedPreferences prefs = app.getSharedPreferences("com.vecto.gpscamera", 0);
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 4 * 24 * 3600 * 1000L).commit();
        start();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        GpsCameraMainActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(type, next).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    @Test
    public void settingsAreSavedAndRestoredAfterARestart() {
        GpsCameraMainActivity camera = start();
        camera.findViewById(R.id.btnSettings).performClick();
        ActivityController<SettingsActivity> settings = open(camera, SettingsActivity.class);
        SettingsActivity screen = settings.get();
        ((ViewGroup) screen.findViewById(R.id.north_toggle)).getChildAt(1).performClick();
        ((ViewGroup) screen.findViewById(R.id.date_toggle)).getChildAt(1).performClick();
        ((ViewGroup) screen.findViewById(R.id.time_toggle)).getChildAt(1).performClick();
        screen.findViewById(R.id.displayingDateSwitch).performClick();
        screen.findViewById(R.id.displayingAddressSwitch).performClick();
        settings.pause().stop().destroy();
        controller.pause().stop().destroy();

        ReflectionHelpers.setStaticField(GpsCameraAppManager.class, "instance", null);
        ((NVApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertFalse(GpsCameraAppManager.getInstance().isTrueNorth);
        camera = start();
        View root = camera.findViewById(R.id.layRoot);
        assertEquals(View.GONE, root.findViewById(R.id.txtDate).getVisibility());
        assertTrue(text(root, R.id.txtTime).matches("LOCAL \\d\\d:\\d\\d [AP]M"));
        simulateFix(fix(38.959390, -95.265483));
        assertEquals(View.GONE, root.findViewById(R.id.txtAddress).getVisibility());

        camera.findViewById(R.id.btnSettings).performClick();
        screen = open(camera, SettingsActivity.class).get();
        assertTrue(((ViewGroup) screen.findViewById(R.id.north_toggle)).getChildAt(1).isSelected());
        assertTrue(((ViewGroup) screen.findViewById(R.id.date_toggle)).getChildAt(1).isSelected());
        assertFalse(((Switch) screen.findViewById(R.id.displayingDateSwitch)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.displayingGmtTimeSwitch)).isChecked());
    }

    @Test
    public void coordinateFormatIsChosenFromSevenRows() {
        GpsCameraMainActivity camera = start();
        camera.findViewById(R.id.btnSettings).performClick();
        ActivityController<SettingsActivity> settings = open(camera, SettingsActivity.class);
        assertEquals("Dec Degs", text(settings.get().findViewById(android.R.id.content), R.id.btnSelectedCoordinates));
        ((View) settings.get().findViewById(R.id.btnSelectedCoordinates).getParent()).performClick();
        ActivityController<DisplayingCoordinatesActivity> formats = open(settings.get(), DisplayingCoordinatesActivity.class);
        RecyclerView rows = formats.get().findViewById(R.id.recView);
        assertEquals(7, rows.getAdapter().getItemCount());
        rows.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getChildAt(5).findViewById(R.id.imgDot).isSelected());
        assertFalse(rows.getChildAt(0).findViewById(R.id.imgDot).isSelected());
        formats.pause().stop().destroy();
        settings.pause().resume();
        assertEquals("UTM", text(settings.get().findViewById(android.R.id.content), R.id.btnSelectedCoordinates));
        settings.pause().stop().destroy();

        controller.pause().resume();
        simulateFix(fix(38.959390, -95.265483));
        View root = camera.findViewById(R.id.layRoot);
        assertEquals("UTM", text(root, R.id.lblLat));
        assertEquals(CoordinateConverter.utmFromLatLon(38.959390, -95.265483), text(root, R.id.txtLat));
        assertEquals(View.GONE, root.findViewById(R.id.lblLng).getVisibility());
    }
}
