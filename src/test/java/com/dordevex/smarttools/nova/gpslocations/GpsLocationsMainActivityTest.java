package com.dordevex.smarttools.nova.gpslocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordevex.smarttools.nova.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GpsLocationsMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<GpsLocationsMainActivity> controller;
    private GpsLocationsMainActivity activity;
    private Fragment fragment;
    private GoogleMap map;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void start() {
        controller = Robolectric.buildActivity(GpsLocationsMainActivity.class,
                new Intent(app, GpsLocationsMainActivity.class)).setup().visible();
        activity = controller.get();
        idle();
        fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void fix(double latitude, double longitude, double altitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private void geocoderAnswers(Address... addresses) {
        shadowOf((Geocoder) ReflectionHelpers.getField(fragment, "geocoder")).setFromLocation(Arrays.asList(addresses));
    }

    private static Address address(String line, String admin, String locality, String country, String postalCode) {
        Address address = new Address(Locale.US);
        if (line != null) address.setAddressLine(0, line);
        address.setAdminArea(admin);
        address.setLocality(locality);
        address.setCountryName(country);
        address.setPostalCode(postalCode);
        return address;
    }

    /** Opens the settings from the map screen, taps the given choices, leaves, and comes back to the map. */
    private void chooseInSettings(int... ids) {
        click(R.id.btnSettings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        ActivityController<GlSettingsActivity> settings = Robolectric.buildActivity(GlSettingsActivity.class, intent).setup();
        for (int id : ids) {
            settings.get().findViewById(id).performClick();
        }
        settings.get().findViewById(R.id.btnBack).performClick();
        settings.pause().stop().destroy();
        controller.resume();
        idle();
    }

    @Test
    public void firstFixCentresTheMapAndMyLocationRecentres() {
        start();
        fix(48.85837, 2.294481, 35);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(48.85837, camera.target.latitude, 1e-9);
        assertEquals(2.294481, camera.target.longitude, 1e-9);
        assertEquals(15, camera.zoom, 0);
        fix(40.6892, -74.0445, 10);
        assertEquals(48.85837, map.getCameraPosition().target.latitude, 1e-9);
        click(R.id.myLocationButton);
        assertEquals(40.6892, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-74.0445, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void crosshairCoordinatesInSevenFormats() {
        start();
        fix(48.85837, 2.294481, 35);
        assertEquals("48.858370°   2.294481°", text(R.id.txtCoord1));
        assertEquals("48.858370N   2.294481E", text(R.id.txtCoord2));
        assertEquals("4851.5022N   00217.6689E", text(R.id.txtCoord3));
        assertEquals("48°51'30.132''N  2°17'40.132''E", text(R.id.txtCoord4));
        assertEquals("485130.132N   0021740.132E", text(R.id.txtCoord5));
        assertTrue(text(R.id.txtCoord6).startsWith("31 N 448250.57"));
        assertEquals("31UDQ 48251 11952", text(R.id.txtCoord7));
        // minutes that round up to 60 carry into the degree
        fix(-22.9999999, -43.2, 0);
        click(R.id.myLocationButton);
        assertEquals("2300.0000S   04312.0000W", text(R.id.txtCoord3));
    }

    @Test
    public void crosshairAddressFromTheGeocoder() {
        start();
        geocoderAnswers(address("Av. Gustave Eiffel, 75007 Paris, France", null, null, null, null));
        fix(48.85837, 2.294481, 35);
        assertEquals("Av. Gustave Eiffel, 75007 Paris, France", text(R.id.lblAddress));
    }

    @Test
    public void addressRules() {
        start();
        fix(48.85837, 2.294481, 35);
        assertEquals("Sorry no results found", text(R.id.lblAddress));
        geocoderAnswers(address("Unnamed Road", "Île-de-France", "Paris", "France", "75007"));
        click(R.id.btnZoomIn);
        assertEquals("Île-de-France, Paris, France, 75007", text(R.id.lblAddress));
        geocoderAnswers(address("Unnamed Road, 75007 Paris, France", null, null, null, null));
        click(R.id.btnZoomIn);
        assertEquals("75007 Paris, France", text(R.id.lblAddress));
        geocoderAnswers(address(null, null, null, null, null));
        click(R.id.btnZoomIn);
        assertEquals("Sorry no results found", text(R.id.lblAddress));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.btnZoomIn);
        assertEquals("No Internet Connection", text(R.id.lblAddress));
    }

    @Test
    public void altitudeFromEachFixInTheChosenUnit() {
        start();
        fix(48.85837, 2.294481, 35);
        assertEquals("114.8 ft", text(R.id.txtAlt));
        chooseInSettings(R.id.btnMetric);
        fix(48.85837, 2.294481, 36);
        assertEquals("36.0 m", text(R.id.txtAlt));
    }

    @Test
    public void compassHeadingFromTheSensors() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        start();
        for (int i = 0; i < 20; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-22, 0, -40}).build());
        }
        idle();
        assertEquals("90°", text(R.id.azimuthTextView));
    }

    @Test
    public void localTimeGmtTimeAndDateInTheChosenFormats() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        start();
        assertNow("EEE", "MM.dd.yyyy", "HH:mm:ss");
        chooseInSettings(R.id.btnDateFormat2, R.id.btnTimeFormat12);
        assertNow("EEE", "dd.MM.yyyy", "hh:mm a");
    }

    private void assertNow(String day, String date, String time) {
        String shown = text(R.id.dateTextView) + "|" + text(R.id.localTimeTextView) + "|" + text(R.id.gmtTimeTextView);
        Date now = new Date();
        String expected = null;
        for (Date at : new Date[]{now, new Date(now.getTime() - 1000)}) {
            SimpleDateFormat gmt = new SimpleDateFormat(time, Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            expected = new SimpleDateFormat(day, Locale.US).format(at).toUpperCase(Locale.US) + new SimpleDateFormat(date, Locale.US).format(at)
                    + "|LOCAL" + new SimpleDateFormat(time, Locale.US).format(at) + "|GMT" + gmt.format(at);
            if (expected.equals(shown)) return;
        }
        assertEquals(expected, shown);
    }

    @Test
    public void mapScaleIsAFifthOfTheVisibleWidth() {
        start();
        fix(48.85837, 2.294481, 35);
        assertEquals("743 ft", text(R.id.txtDistance));
        for (int i = 0; i < 3; i++) click(R.id.btnZoomOut);
        assertEquals("1.13 miles", text(R.id.txtDistance));
        chooseInSettings(R.id.btnMetric);
        click(R.id.btnZoomOut);
        assertEquals("3.63 km", text(R.id.txtDistance));
        for (int i = 0; i < 4; i++) click(R.id.btnZoomIn);
        assertEquals("226 m", text(R.id.txtDistance));
    }

    @Test
    public void mapTypeCycles() {
        start();
        int[] expected = {GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL};
        for (int type : expected) {
            click(R.id.mapModeButton);
            assertEquals(type, map.getMapType());
        }
    }

    @Test
    public void threeDOnAndOff() {
        start();
        fix(48.85837, 2.294481, 35);
        click(R.id.mapModeButton);
        assertNotNull(((ImageView) activity.findViewById(R.id.btn3D)).getDrawable());
        click(R.id.btn3D);
        assertTrue(activity.findViewById(R.id.btn3D).isSelected());
        assertTrue(activity.findViewById(R.id.imgTarget).isSelected());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertEquals(67.5, map.getCameraPosition().tilt, 0);
        assertEquals(48.85837, map.getCameraPosition().target.latitude, 1e-9);
        click(R.id.btn3D);
        assertFalse(activity.findViewById(R.id.imgTarget).isSelected());
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals(0, map.getCameraPosition().tilt, 0);
    }

    @Test
    public void threeDTappedBeforeTheMapIsReadyWaitsForIt() {
        start();
        // as before the map has answered
        ReflectionHelpers.setField(fragment, "mMap", null);
        activity.findViewById(R.id.btn3D).performClick();
        assertFalse(activity.findViewById(R.id.btn3D).isSelected());
        idle();
        click(R.id.btn3D);
        assertEquals(67.5, map.getCameraPosition().tilt, 0);
    }

    @Test
    public void zoomInAndOut() {
        start();
        fix(48.85837, 2.294481, 35);
        click(R.id.btnZoomIn);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        click(R.id.btnZoomOut);
        click(R.id.btnZoomOut);
        assertEquals(14, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void addressPanelSlidesInAndOut() {
        start();
        View panel = activity.findViewById(R.id.layAddress);
        View arrow = activity.findViewById(R.id.btnArrow);
        assertNotNull(((ImageView) arrow).getDrawable());
        float hidden = -(panel.getWidth() - arrow.getWidth() - 10);
        assertTrue(hidden < 0);
        assertEquals(hidden, panel.getX(), 0.5);
        arrow.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, panel.getX(), 0.5);
        arrow.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(hidden, panel.getX(), 0.5);
    }

    @Test
    public void placeSearchMovesTheMap() {
        start();
        fix(48.85837, 2.294481, 35);
        click(R.id.btnZoomIn);
        click(R.id.btnSearch);
        Intent search = shadowOf(activity).peekNextStartedActivityForResult().intent;
        AutocompleteActivity screen = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        Address liberty = address("Liberty Island, New York, NY 10004, USA", null, null, null, null);
        liberty.setLatitude(40.6892);
        liberty.setLongitude(-74.0445);
        shadowOf((Geocoder) ReflectionHelpers.getField(screen, "geocoder")).setFromLocation(Collections.singletonList(liberty));
        LinearLayout form = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Statue of Liberty");
        form.getChildAt(1).performClick();
        idle();
        geocoderAnswers(address("Somewhere else", null, null, null, null));
        shadowOf(activity).receiveResult(search, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        assertEquals(40.6892, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-74.0445, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals("Liberty Island, New York, NY 10004, USA", text(R.id.lblAddress));
        assertEquals("40.689200°   -74.044500°", text(R.id.txtCoord1));
    }

    @Test
    public void smsSendsTheFixAsAMapLink() {
        start();
        fix(48.85837, 2.294481, 35);
        click(R.id.smsButton);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("http://www.google.com/maps/place/48.858370,2.294481", sms.getStringExtra("sms_body"));
        shadowOf(app).checkActivities(true);
        click(R.id.smsButton);
        assertEquals("SMS application not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAddressCoordinatesAndLink() {
        start();
        geocoderAnswers(address("Av. Gustave Eiffel, 75007 Paris, France", null, null, null, null));
        fix(48.85837, 2.294481, 35);
        click(R.id.shareButton);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Av. Gustave Eiffel, 75007 Paris, France\n\nDec Degs\n48.858370°   2.294481°\nDec Degs Micro\n48.858370N   2.294481E\n"
                + "Dec Mins\n4851.5022N   00217.6689E\nDeg Min Secs\n48°51'30.132''N  2°17'40.132''E\nDec Mins Secs\n485130.132N   0021740.132E\n"
                + "UTM\n" + text(R.id.txtCoord6) + "\nMGRS,USNG\n31UDQ 48251 11952\n\nhttp://www.google.com/maps/place/48.858370,2.294481",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutPermissionItAsksAndThenFollowsTheFixes() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        fix(48.85837, 2.294481, 35);
        assertEquals(48.85837, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void locationSettingsCheckAsksToTurnOnGps() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertEquals(105, resolution.requestCode);
    }

    @Test
    public void locationSettingsCheckIsQuietWhenGpsIsOn() {
        start();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void chosenSettingsSurviveARestart() {
        start();
        chooseInSettings(R.id.btnMetric, R.id.btnDateFormat2, R.id.btnTimeFormat12);
        controller.pause().stop().destroy();
        GlSettingsActivityTest.restartApp();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        start();
        fix(48.85837, 2.294481, 36);
        assertEquals("36.0 m", text(R.id.txtAlt));
        assertNow("EEE", "dd.MM.yyyy", "hh:mm a");
    }

    @Test
    public void backTwiceExits() {
        start();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
