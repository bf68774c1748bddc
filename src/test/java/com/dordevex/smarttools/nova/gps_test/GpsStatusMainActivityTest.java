package com.dordevex.smarttools.nova.gps_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordevex.smarttools.nova.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import standin.server.StandInServer;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GpsStatusMainActivityTest {

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** As the launcher starts it. */
    private GpsStatusMainActivity start() {
        GpsStatusMainActivity activity = Robolectric.buildActivity(GpsStatusMainActivity.class,
                new Intent(app, GpsStatusMainActivity.class)).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String text(Object root, int id) {
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static GnssStatus sky() {
        return new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 45f, 45f, 120f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 3, 15f, 30f, 250f, true, true, false, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GALILEO, 11, 0f, 10f, 10f, false, false, false, false, 0f, false, 0f)
                .build();
    }

    static Location fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45);
        location.setLongitude(7.967552);
        location.setTime(1765700000000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(4.5f);
        location.setVerticalAccuracyMeters(6.25f);
        location.setSpeed(10f);
        location.setSpeedAccuracyMetersPerSecond(1f);
        return location;
    }

    private ShadowSensorManager sensors;
    private Sensor gravity, magnetic;

    private void addCompassSensors() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(gravity);
        sensors.addSensor(magnetic);
    }

    /** Flat, heading about 31°; the compass filters each reading, so it takes several. */
    private void headNorthEast() {
        for (int i = 0; i < 10; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0f, 0f, 9.81f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{-15f, 25f, -40f}).build());
        }
    }

    private Dialog open(GpsStatusMainActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void satellitesInViewFillTheSkyPlotBarsCountsAndDialog() {
        GpsStatusMainActivity activity = start();
        Dialog dialog = open(activity, R.id.satelLitesBtn);
        locations.simulateGnssStatus(sky());
        idle();

        assertEquals("2", text(activity, R.id.satelLitesInView));
        assertEquals("1", text(activity, R.id.satelLitesInUse));
        ViewGroup plot = activity.findViewById(R.id.satelLitesInsertSatelsLyt);
        assertEquals(2, plot.getChildCount());
        TextView gps = plot.getChildAt(0).findViewById(R.id.satelLiteCompassViewNumber);
        assertEquals("7", gps.getText().toString());
        assertEquals(R.drawable.gs_satellite_light_green_in_use, shadowOf(gps.getBackground()).getCreatedFromResId());
        TextView glonass = plot.getChildAt(1).findViewById(R.id.satelLiteCompassViewNumber);
        assertEquals(R.drawable.gs_satellite_orange_cycle_in_view, shadowOf(glonass.getBackground()).getCreatedFromResId());

        RecyclerView bars = activity.findViewById(R.id.satelLitesRecyclerView);
        assertEquals(2, bars.getAdapter().getItemCount());
        View cell = bars.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("15", ((TextView) cell.findViewById(R.id.satelLiteCellSNR)).getText().toString());
        assertEquals("GLO", ((TextView) cell.findViewById(R.id.satelLiteCellName)).getText().toString());

        assertEquals("2", text(dialog, R.id.satellitesDlgInView));
        assertEquals("1", text(dialog, R.id.satellitesDlgGpsInView));
        assertEquals("1", text(dialog, R.id.satellitesDlgGpsInUse));
        // each count stands beside its constellation's name
        assertEquals("GPS", ((TextView) ((ViewGroup) dialog.findViewById(R.id.satellitesDlgGpsInView).getParent()).getChildAt(2)).getText().toString());
        assertEquals("1", text(dialog, R.id.satellitesDlgGloInView));
        assertEquals("0", text(dialog, R.id.satellitesDlgGloInUse));
        assertEquals("0", text(dialog, R.id.satellitesDlgGalInView));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.satelLitesDlgLightGreenView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.satelLitesDlgGreenView).getVisibility());
    }

    @Test
    public void asksForFineLocationAndStartsTheFeedsOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsStatusMainActivity activity = start();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        locations.simulateGnssStatus(sky());
        idle();
        assertEquals("", text(activity, R.id.satelLitesInView));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        locations.simulateGnssStatus(sky());
        idle();
        assertEquals("2", text(activity, R.id.satelLitesInView));
    }

    @Test
    public void firstFixShowsItsTime() {
        GpsStatusMainActivity activity = start();
        locations.simulateGnssStatusFirstFix(1500);
        idle();
        assertTrue(text(activity, R.id.satelLitesFirstFixTime).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void gsaSentencesGiveFixStatusAndDops() {
        GpsStatusMainActivity activity = start();
        Dialog dialog = open(activity, R.id.satelLitesBtn);

        locations.simulateNmeaMessage("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39", 0);
        idle();
        assertEquals("3D FIX", text(activity, R.id.satelLitesGnsStatusText));
        assertEquals("1.3", text(dialog, R.id.satelLitesDlgHdop));
        assertEquals("2.1", text(dialog, R.id.satelLitesDlgVdop));
        assertEquals("2.5", text(dialog, R.id.satelLitesDlgPdop));

        locations.simulateNmeaMessage("$GPGSA,A,2,04,05,,,,,,,,,,,3.1,2.0,2.4*30", 0);
        idle();
        assertEquals("2D FIX", text(activity, R.id.satelLitesGnsStatusText));

        locations.simulateNmeaMessage("$GPGSA,A,1,,,,,,,,,,,,,,,*1E", 0);
        idle();
        assertEquals("NO FIX", text(activity, R.id.satelLitesGnsStatusText));
        assertEquals("-", text(dialog, R.id.satelLitesDlgHdop));
    }

    /** The fix's declination is exactly 3.5, one decimal digit. */
    @Test
    public void fixGivesDeclinationAndAccuracy() {
        GpsStatusMainActivity activity = start();
        Dialog dialog = open(activity, R.id.satelLitesBtn);
        locations.simulateLocation(fix());
        idle();

        assertEquals("3.5", text(activity, R.id.satelLitesDeclination));
        assertEquals("3.5 °", text(dialog, R.id.satelLitesDlgDeclination));
        assertEquals("4.5 M", text(dialog, R.id.satellitesDlgAccurHorizontalMeter));
        assertEquals("14.7 F", text(dialog, R.id.satellitesDlgAccurHorizontalFoot));
        assertEquals("6.2 M", text(dialog, R.id.satellitesDlgAccurVerticalMeter));
        assertEquals("20.5 F", text(dialog, R.id.satellitesDlgAccurVerticalFoot));
    }

    @Test
    public void compassTurnsWithTheHeadingWhileOn() {
        addCompassSensors();
        GpsStatusMainActivity activity = start();

        activity.findViewById(R.id.satelLitesCompassBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.satelLitesCompassWithArrow).getVisibility());
        headNorthEast();
        assertEquals("30°", text(activity, R.id.satelLitesDirection));

        activity.findViewById(R.id.satelLitesCompassBtn).performClick();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{-15f, 25f, -40f}).build());
        assertEquals("0°", text(activity, R.id.satelLitesDirection));
        assertEquals(View.GONE, activity.findViewById(R.id.satelLitesCompassWithArrow).getVisibility());
    }

    @Test
    public void settingsAreAppliedSavedAndShownAfterRestart() {
        GpsStatusMainActivity activity = start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Dialog settings = open(activity, R.id.satelLitesSettingsBtn);
        settings.findViewById(R.id.settingsDlgGLONAS).performClick();
        settings.findViewById(R.id.settingsDlgScreenOn).performClick();
        settings.findViewById(R.id.settingsDlgMetric).performClick();
        settings.findViewById(R.id.settingsDlgTrue).performClick();
        settings.findViewById(R.id.settingsDlgLocService).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        settings.findViewById(R.id.settingsDlgSave).performClick();
        idle();

        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        locations.simulateGnssStatus(sky());
        idle();
        assertEquals("1", text(activity, R.id.satelLitesInView));

        activity = start();
        settings = open(activity, R.id.satelLitesSettingsBtn);
        assertTrue(((RadioButton) settings.findViewById(R.id.settingsDlgGPS)).isChecked());
        assertFalse(((RadioButton) settings.findViewById(R.id.settingsDlgGLONAS)).isChecked());
        assertFalse(((RadioButton) settings.findViewById(R.id.settingsDlgScreenOn)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.settingsDlgMetric)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.settingsDlgTrue)).isChecked());
        activity.findViewById(R.id.satelLitesMapBtn).performClick();
        idle();
        locations.simulateLocation(fix());
        idle();
        assertEquals("36.0 KPH \u00b1 3.6 KPH", text(activity, R.id.gpsInfoSpeed));
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GpsStatusMainActivity activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.gpsEnableDlgYesBtn).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.gpsEnableDlgNoBtn).performClick();
        idle();
        locations.simulateGnssStatus(sky());
        idle();
        assertEquals("2", text(activity, R.id.satelLitesInView));
    }

    @Test
    public void calibrationHintCanBeTurnedOff() {
        start();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.calibrationDlgDontShowAgainLyt).performClick();
        assertFalse(hint.isShowing());
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void mapPageHoldsTheWholeDialThatItSizesToFourFifthsOfTheWidth() {
        GpsStatusMainActivity activity = Robolectric.buildActivity(GpsStatusMainActivity.class,
                new Intent(app, GpsStatusMainActivity.class)).setup().visible().get();
        activity.findViewById(R.id.satelLitesMapBtn).performClick();
        idle();
        View dial = activity.findViewById(R.id.mapCompassLyt);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 80 / 100, dial.getHeight());
        assertTrue(dial.getTop() >= 0);
        assertTrue(dial.getBottom() <= ((View) dial.getParent()).getHeight());
    }

    @Test
    public void mapPageShowsTheFixInSevenFormatsGpsInfoAndCopiesOrSharesThePage() {
        addCompassSensors();
        GpsStatusMainActivity activity = start();
        activity.findViewById(R.id.satelLitesMapBtn).performClick();
        idle();
        locations.simulateLocation(fix());
        locations.simulateGnssStatus(sky());
        idle();

        CameraPosition[] camera = new CameraPosition[1];
        ((MapView) activity.findViewById(R.id.mapFragment)).getMapAsync(map -> camera[0] = map.getCameraPosition());
        idle();
        assertEquals(45.0, camera[0].target.latitude, 1e-9);
        assertEquals(7.967552, camera[0].target.longitude, 1e-9);
        assertEquals(16f, camera[0].zoom, 0f);
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.mapInsertSatelsLyt)).getChildCount());
        headNorthEast();
        assertTrue(activity.findViewById(R.id.mapCompassLyt).getAnimation() instanceof RotateAnimation);
        assertEquals("45.000000°    7.967552°", text(activity, R.id.coordinatesOne));
        assertTrue(text(activity, R.id.coordinatesSix).startsWith("32 N 418627.29"));
        assertEquals("32TMQ 18627 83469", text(activity, R.id.coordinatesSeven));
        assertTrue(text(activity, R.id.gpsInfoSunsetOfficial).startsWith("SUNSET: "));
        assertEquals("0 FT \u00b1 14 FT", text(activity, R.id.gpsInfoAltitude));
        assertEquals("22.3 MPH \u00b1 2.2 MPH", text(activity, R.id.gpsInfoSpeed));

        activity.findViewById(R.id.mapCopyLyt).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Dec Degs\n" + text(activity, R.id.coordinatesOne)));
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        ((ViewPager) activity.findViewById(R.id.mapViewPager)).setCurrentItem(1);
        idle();
        assertEquals("GPS Info", text(activity, R.id.mapTitle));
        activity.findViewById(R.id.mapShareLyt).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ALTITUDE 0 FT"));
    }

    /** Near the pole the sun neither rises nor sets on most days, and the library gives no times. */
    @Test
    public void gpsInfoShowsTheSpeedWhereTheSunHasNoTimes() {
        GpsStatusMainActivity activity = start();
        activity.findViewById(R.id.satelLitesMapBtn).performClick();
        idle();
        Location polar = fix();
        polar.setLatitude(89.9);
        locations.simulateLocation(polar);
        idle();
        assertEquals("22.3 MPH \u00b1 2.2 MPH", text(activity, R.id.gpsInfoSpeed));
    }

    /** A failed request answers a negative pressure, so the next fix asks again. */
    @Test
    public void gpsInfoShowsThePressureFromTheWeatherServerAndAsksAgainAfterAFailure() throws Exception {
        SharedPreferences settings = app.getSharedPreferences(app.getString(R.string.gs_preference_file_key), Context.MODE_PRIVATE);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        settings.edit().putString("weather_url", "http://127.0.0.1:" + closedPort + "/forecastrss").commit();
        GpsStatusMainActivity activity = start();
        activity.findViewById(R.id.satelLitesMapBtn).performClick();
        idle();
        locations.simulateLocation(fix());
        awaitPressure(activity);
        assertEquals("", text(activity, R.id.gpsInfoPressure));

        settings.edit().putString("weather_url", StandInServer.start() + "/forecastrss").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location next = fix();
        next.setTime(next.getTime() + 3000);
        locations.simulateLocation(next);
        awaitPressure(activity);
        assertEquals("29.98 inch hg", text(activity, R.id.gpsInfoPressure));
    }

    private static void awaitPressure(GpsStatusMainActivity activity) throws InterruptedException {
        for (int i = 0; i < 50 && text(activity, R.id.gpsInfoPressure).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void backLeavesTheMapWhichReopensWithItsPagesThenExitsOnASecondBackWithinTwoSeconds() {
        GpsStatusMainActivity activity = start();
        activity.findViewById(R.id.satelLitesMapBtn).performClick();
        idle();
        activity.findViewById(R.id.mapIcon).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.satelLitesMapBtn).isShown());

        activity.findViewById(R.id.satelLitesMapBtn).performClick();
        idle();
        locations.simulateLocation(fix());
        idle();
        assertEquals("45.000000°    7.967552°", text(activity, R.id.coordinatesOne));
        activity.onBackPressed();
        idle();
        assertTrue(activity.findViewById(R.id.satelLitesMapBtn).isShown());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
