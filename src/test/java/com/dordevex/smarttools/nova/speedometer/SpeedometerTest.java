package com.dordevex.smarttools.nova.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import com.dordevex.smarttools.nova.LauncherActivity;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.models.Trip;
import com.dordevex.smarttools.nova.speedometer.utils.JsonUtils;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {
    private Application app;
    private SpeedometerMainActivity activity;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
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

    private void fix(double lat, double lng, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setAltitude(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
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
}
