package com.dordevex.smarttools.nova.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import com.dordevex.smarttools.nova.HostGeocoder;
import com.dordevex.smarttools.nova.LauncherActivity;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.models.Trip;
import com.dordevex.smarttools.nova.speedometer.utils.AudioManager;
import com.dordevex.smarttools.nova.speedometer.utils.JsonUtils;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;
import com.dordevex.smarttools.nova.speedometer.utils.UnitConverter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import standin.server.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class SpeedometerTest {
    private Application app;
    private SpeedometerMainActivity activity;
    private SensorManager sensors;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        launcher.getWindow().getDecorView().findViewsWithText(found, "Speedometer", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        activity = Robolectric.buildActivity(SpeedometerMainActivity.class, intent).setup().visible().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Location fix(double lat, double lng, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setAltitude(100);
        location.setBearing(45);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        return location;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSpeedOfEachFix() {
        fix(51.5, -0.12, 10);
        assertEquals("22.3MPH", text(R.id.txtSpeed));
        assertEquals("22.3MPH", text(R.id.txtHudSpeed));
        assertEquals("22.3MPH", text(R.id.txtSpeedGauge));
        View hud = activity.findViewById(R.id.txtHudSpeedContainer);
        assertEquals(-1f, hud.getScaleY(), 0f);
        activity.findViewById(R.id.btnHud).performClick();
        assertEquals(View.VISIBLE, hud.getVisibility());
        activity.findViewById(R.id.btnHud).performClick();
        assertEquals(View.GONE, hud.getVisibility());
    }

    @Test
    public void dialAndUnitsFollowTheTogglesAndAreKept() {
        fix(51.5, -0.12, 10);
        activity.findViewById(R.id.btnMetric).performClick();
        activity.findViewById(R.id.btnBike).performClick();
        assertEquals("36.0KM/H", text(R.id.txtSpeed));
        ImageView dial = activity.findViewById(R.id.imgSpeedometer);
        assertEquals(R.drawable.sm_bike_kmh, shadowOf(dial.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.btnCar).performClick();
        activity.findViewById(R.id.btnImperial).performClick();
        assertEquals(R.drawable.sm_car_mph, shadowOf(dial.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.btnMetric).performClick();
        SmAppManager.getInstance().isMetric = false;
        app.onCreate();
        assertTrue(SmAppManager.getInstance().isMetric);
    }

    @Test
    public void everyToggleShowsItsOwnWordOnAShapeThatShowsItsState() {
        int[] toggles = {R.id.btnCar, R.id.btnBike, R.id.btnSpeedLimit, R.id.btnImperial, R.id.btnMetric, R.id.btnTrueNorth,
                R.id.btnMagneticNorth, R.id.btnCelsius, R.id.btnFaren, R.id.btnTabTrack, R.id.btnTabCompass, R.id.btnTabWeather};
        Set<Integer> words = new HashSet<>();
        for (int id : toggles) {
            words.add(shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(toggles.length, words.size());
        View car = activity.findViewById(R.id.btnCar);
        View bike = activity.findViewById(R.id.btnBike);
        assertTrue(car.isSelected() && !bike.isSelected());
        assertNotEquals(((GradientDrawable) car.getBackground().getCurrent()).getColor(), ((GradientDrawable) bike.getBackground().getCurrent()).getColor());
    }

    @Test
    public void recordsATripWithPauseAndSavesIt() throws Exception {
        long started = System.currentTimeMillis();
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals("TRACKING ON", text(R.id.btnTrackingState));
        fix(51.5, -0.12, 10);
        fix(51.501, -0.12, 12);
        assertEquals("0.07 MIL", text(R.id.txtDistance));
        assertEquals("26.8 MPH", text(R.id.txtMaxSpeed));
        assertEquals("328 FEET", text(R.id.txtAltitude));
        assertEquals(text(R.id.txtDistance), text(R.id.txtDistance1));
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals("00:00:00", text(R.id.txtTimeElapsed));
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals("TRACKING PAUSED", text(R.id.btnTrackingState));
        fix(51.502, -0.12, 12);
        Thread.sleep(1200);
        activity.findViewById(R.id.btnStart).performClick();
        long wall = System.currentTimeMillis() - started;
        activity.findViewById(R.id.btnEnd).performClick();
        assertEquals("Your track has been saved successfully!", ShadowToast.getTextOfLatestToast());
        List<Trip> trips = new Select().from(Trip.class).execute();
        assertEquals(1, trips.size());
        assertEquals(111.2, trips.get(0).distanceInMeters, 0.1);
        assertTrue(trips.get(0).pausedTimeInMilliSeconds >= 1200);
        assertEquals(wall, trips.get(0).elapsedTimeInMilliSeconds + trips.get(0).pausedTimeInMilliSeconds, 200);
        assertEquals(2, JsonUtils.toLatLngList(new JSONArray(trips.get(0).arrPoints)).size());
        assertEquals("TRACKING OFF", text(R.id.btnTrackingState));
        assertEquals("00:00:00", text(R.id.txtTimeElapsed));
    }

    private void sense(int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }

    @Test
    public void turnsTheTripFiguresWithThePhone() {
        sense(Sensor.TYPE_ACCELEROMETER, 9.81f, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layLandRoot).getVisibility());
        assertEquals(90f, activity.findViewById(R.id.layLand).getRotation(), 0f);
        sense(Sensor.TYPE_ACCELEROMETER, 0, 9.81f, 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layLandRoot).getVisibility());
    }

    @Test
    public void showsPositionCourseAndHeadingTrueOrMagnetic() {
        fix(61.2, -149.9, 5);
        assertEquals("LAT:" + UnitConverter.convertLatitudeToDMS(61.2), text(R.id.txtLat));
        assertEquals("LON:" + UnitConverter.convertLongitudeToDMS(-149.9), text(R.id.txtLng));
        assertEquals("COURSE 45.0°GPS", text(R.id.txtGPSCourse));
        for (int i = 0; i < 400; i++) {
            sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        }
        assertEquals("14°N", text(R.id.txtHeading));
        activity.findViewById(R.id.btnMagneticNorth).performClick();
        sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        assertEquals("0°N", text(R.id.txtHeading));
        assertFalse(SmAppManager.getInstance().isTrueNorth);
    }

    @Test
    public void soundsTheAlertAboveTheHighLimit() {
        activity.findViewById(R.id.btnSpeedLimit).performClick();
        idle();
        activity.findViewById(R.id.btnHighSpeedSwitch).performClick();
        assertTrue(activity.findViewById(R.id.btnSpeedLimit).isSelected());
        activity.findViewById(R.id.btnSpeedLimit).performClick();
        fix(51.5, -0.12, 30);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        fix(51.5, -0.12, 31);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        fix(51.5, -0.12, 0);
        fix(51.5, -0.12, 30);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        fix(51.5, -0.12, 0);
    }

    @Test
    public void theLowAlertStartsAtTheSpeedThePickerShows() {
        activity.findViewById(R.id.btnSpeedLimit).performClick();
        idle();
        assertEquals("5 MPH", text(R.id.speedLowTextView));
        activity.findViewById(R.id.btnLowSpeedSwitch).performClick();
        activity.findViewById(R.id.btnSpeedLimit).performClick();
        fix(51.5, -0.12, 1);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    private GoogleMap panelMap() {
        GoogleMap[] map = new GoogleMap[1];
        MapFragment panel = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        ((SupportMapFragment) panel.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    @SuppressWarnings("unchecked")
    private static List<String> markerTitles(GoogleMap map) throws Exception {
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Marker marker : (List<Marker>) field.get(map)) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void mapPanelFollowsTheTripAndPinsEachStart() throws Exception {
        activity.findViewById(R.id.btnMap).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, activity.findViewById(R.id.fragContainer).getX(), 0f);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Test Street, London");
        HostGeocoder.answer(address);
        GoogleMap map = panelMap();
        for (int trip = 0; trip < 2; trip++) {
            activity.findViewById(R.id.btnStart).performClick();
            fix(51.5, -0.12, 10);
            fix(51.501, -0.12, 10);
            assertEquals(Collections.singletonList("Starting point"), markerTitles(map));
            activity.findViewById(R.id.btnEnd).performClick();
        }
        View panel = activity.findViewById(R.id.fragContainer);
        assertEquals("22.3MPH", ((TextView) panel.findViewById(R.id.txtSpeed)).getText().toString());
        assertEquals(UnitConverter.convertLatitudeToDMS(51.501), ((TextView) panel.findViewById(R.id.txtLat)).getText().toString());
        // near 0° the seconds are whole and the sign is kept
        assertEquals("0°7'12'' W", ((TextView) panel.findViewById(R.id.txtLng)).getText().toString());
        panel.findViewById(R.id.btnNextCord).performClick();
        assertEquals(UnitConverter.convertCoordinateToDMM(51.501), ((TextView) panel.findViewById(R.id.txtLat)).getText().toString());
        assertEquals("-0°7.2'", ((TextView) panel.findViewById(R.id.txtLng)).getText().toString());
        assertEquals(51.501, map.getCameraPosition().target.latitude, 1e-9);
        for (int i = 0; i < 50 && ((TextView) panel.findViewById(R.id.txtAddress)).getText().length() == 0; i++) {
            Thread.sleep(50);
            idle();
            fix(51.501, -0.12, 10);
        }
        assertEquals("1 Test Street, London", ((TextView) panel.findViewById(R.id.txtAddress)).getText().toString());
        panel.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.google.com/maps/place/51.501000,-0.120000", share.getStringExtra(Intent.EXTRA_TEXT));
        // the link keeps its dots where the phone's language writes decimal commas
        Locale.setDefault(Locale.GERMANY);
        try {
            panel.findViewById(R.id.btnSMSYourLocation).performClick();
        } finally {
            Locale.setDefault(Locale.US);
        }
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("http://www.google.com/maps/place/51.501000,-0.120000", sms.getStringExtra("sms_body"));
    }

    private void waitFor(int id, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !text(id).equals(expected); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expected, text(id));
    }

    @Test
    public void weatherTabShowsTheWeatherAtTheFixInEitherUnit() throws Exception {
        app.getSharedPreferences("SpeedometerTM2", 0).edit().putString("weather_url", StandInServer.start() + "/forecastrss").commit();
        activity.findViewById(R.id.btnTabWeather).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layWeather).getVisibility());
        fix(51.5, -0.12, 0);
        waitFor(R.id.txtCity, "London");
        assertEquals("F", text(R.id.txtTempType));
        assertEquals("Cloudy", text(R.id.txtCondition));
        assertTrue(text(R.id.txtSpeedDir).matches("WIND: \\d+ mph    DIR\\.: SW 240°"));
        String fahrenheit = text(R.id.txtTemp);
        activity.findViewById(R.id.btnCelsius).performClick();
        assertEquals("C", text(R.id.txtTempType));
        assertEquals(UnitConverter.fahrenheitToCelcius(Integer.parseInt(fahrenheit.replace("°", ""))) + "°", text(R.id.txtTemp));
    }

    @Test
    public void cameraButtonAsksForTheCameraAndExplainsARefusal() {
        MapFragment panel = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        panel.getView().findViewById(R.id.btnCamera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        panel.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.closeBtn).performClick();
        assertFalse(dialog.isShowing());
        panel.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
