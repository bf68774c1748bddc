package com.dordevex.smarttools.nova.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.dordevex.smarttools.nova.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BarometerToolTest {
    private Application app;
    private SensorManager sensorManager;
    private Sensor pressureSensor;
    private ActivityController<LiActivity> controller;
    private LiActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        pressureSensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(pressureSensor);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
    }

    @After
    public void tearDown() {
        BillingClient.setPaidForTests(false);
    }

    private void start() {
        controller = Robolectric.buildActivity(LiActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SensorEvent pressure(float hPa) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(pressureSensor).setValues(new float[]{hPa})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
        idle();
        return event;
    }

    private void fix(double altitude, float accuracy, float verticalAccuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.6413);
        location.setLongitude(-73.7781);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        if (verticalAccuracy > 0)
            location.setVerticalAccuracyMeters(verticalAccuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    @Test
    public void showsSensorPressureInTheChosenUnit() {
        start();
        pressure(1013.25f);
        assertEquals("760.0", text(R.id.barometerSensorPressureTxt));
        assertEquals("mmHg", text(R.id.barometerSensorPressureUnit));
        tap(R.id.barometerHpa);
        assertEquals("1013.2", text(R.id.barometerSensorPressureTxt));
        assertEquals("hPa", text(R.id.barometerSensorPressureUnit));
        tap(R.id.barometerInHg);
        assertEquals("29.9", text(R.id.barometerSensorPressureTxt));
        tap(R.id.barometerKpa);
        assertEquals("101.3", text(R.id.barometerSensorPressureTxt));
        controller.pause().stop().destroy();
        start();
        assertEquals("kPa", text(R.id.barometerSensorPressureUnit));
    }

    @Test
    public void showsDateAndClocks() {
        start();
        assertTrue(text(R.id.barometerDateTxt).matches("(Sun|Mon|Tue|Wed|Thu|Fri|Sat) \\d\\d\\.\\d\\d\\.\\d{4}"));
        assertTrue(text(R.id.barometerLocalTxt).matches("Local \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(R.id.barometerGmtTxt).matches("GMT \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void helpPanelsOpenAndClose() {
        start();
        tap(R.id.barometerSensorInfo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barometerSensorInfoLyt).getVisibility());
        SystemClock.sleep(300);
        idle();
        tap(R.id.barometerSensorInfo);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.barometerSensorInfoLyt).getVisibility());
        tap(R.id.barometerAirPortInfo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barometerAirPortInfoLyt).getVisibility());
    }

    @Test
    public void warnsOnceWhenTheDeviceHasNoBarometer() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, false);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Your device is not supporting sensor pressure feature",
                ((TextView) dialog.findViewById(R.id.msgDialogText)).getText().toString());
        assertEquals("0.0", text(R.id.barometerSensorPressureTxt));
        dialog.findViewById(R.id.msgDialogRadioBtn).performClick();
        dialog.findViewById(R.id.msgDialogOkBtn).performClick();
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void altimeterShowsGpsAltitudeInFeetOrMetres() {
        start();
        select(R.id.nav_altimeter_id);
        fix(100, 5, 3);
        assertEquals("328", text(R.id.altimeterAltitude));
        assertEquals("FEET", text(R.id.altimeterUnit));
        assertEquals("+- 16 FEET", text(R.id.altimeterHorAccValue));
        assertEquals("+- 9 FEET", text(R.id.altimeterVerAccValue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.altimeterInfoLyt).getVisibility());
        select(R.id.nav_settings_id);
        tap(R.id.settingsMetricBtn);
        select(R.id.nav_altimeter_id);
        assertEquals("100", text(R.id.altimeterAltitude));
        assertEquals("METER", text(R.id.altimeterUnit));
    }

    @Test
    public void altimeterHidesTheVerticalAccuracyOfAFixThatHasNone() {
        start();
        select(R.id.nav_altimeter_id);
        fix(100, 5, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.altimeterVerAccLyt).getVisibility());
        assertEquals("Accuracy", text(R.id.altimeterHorAccTxt));
    }

    private void select(int navigationId) {
        tap(navigationId);
    }

    @Test
    public void calibrationKeepsTheSavedReadingAndAppliesTheRollerOffset() {
        start();
        select(R.id.nav_settings_id);
        tap(R.id.settingsHpa);
        fix(120, 5, 3);
        SensorEvent event = pressure(1000f);
        assertEquals("1000.0 hPa", text(R.id.settingsMeasuredPressure));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barometerSensorInfoLyt).getVisibility());
        // sea level: 1000 hPa plus 1 mm of mercury per 12 m of altitude
        assertEquals("1013.3 hPa", text(R.id.settingsMSLPressure));
        assertEquals("393 f", text(R.id.settingsRefAltitude));
        tap(R.id.settingsOkBtn);
        // Android reuses the event object for the next reading; the saved reading stays
        event.values[0] = 900f;
        shadowOf(sensorManager).sendSensorEventToListeners(event);
        tap(R.id.settingsMBar);
        assertEquals("1000.0 mBar", text(R.id.settingsMeasuredPressure));
        View roller = activity.findViewById(R.id.settingsRollerView);
        roller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        roller.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10, 0));
        // 50 px to the left is half an inch of mercury
        assertTrue(text(R.id.settingsRollerPressure), text(R.id.settingsRollerPressure).startsWith("1016."));
    }

    @Test
    public void keepsTheScreenOnWhenChosen() {
        start();
        select(R.id.nav_settings_id);
        tap(R.id.settingsScreenCBox);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        controller.pause().stop().destroy();
        start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void removeAdsStaysUnpaidUnlessBillingCompletes() {
        start();
        select(R.id.nav_settings_id);
        tap(R.id.settingsRemoveAds);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingsRemoveAds).getVisibility());
        BillingClient.setPaidForTests(true);
        SystemClock.sleep(300);
        idle();
        tap(R.id.settingsRemoveAds);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.settingsRemoveAds).getVisibility());
    }

    @Test
    public void backFromSettingsReturnsToThePreviousScreen() {
        start();
        select(R.id.nav_weather_id);
        select(R.id.nav_settings_id);
        tap(R.id.settingsBackLyt);
        assertNotNull(activity.findViewById(R.id.weatherMainLyt));
        assertTrue(((BottomNavigationView) activity.findViewById(R.id.liNavigation)).getMenu().findItem(R.id.nav_weather_id).isChecked());
    }
}
