package com.dordevex.smarttools.nova.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.HostGeocoder;
import com.dordevex.smarttools.nova.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class BarometerMapTest {
    private Application app;
    private LiActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        activity = Robolectric.buildActivity(LiActivity.class).setup().get();
        idle();
        tap(R.id.nav_map_id);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(38.0916667);
        location.setLongitude(-95.2654817);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        ((MapView) activity.findViewById(R.id.mapMapView)).getMapAsync(googleMap -> map = googleMap);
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

    @Test
    public void showsThePositionInTheChosenFormat() {
        assertEquals("Deg Min Secs", text(R.id.mapFirstCoordinateType));
        assertEquals("38°5'29.998''N    95°15'55.735''W", text(R.id.mapFirstCoordinateValue));
        tap(R.id.mapShowCoordinateLyt);
        RecyclerView rows = activity.findViewById(R.id.mapRecyclerView);
        assertEquals(6, rows.getAdapter().getItemCount());
        View decMins = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView type = rows.getChildAt(i).findViewById(R.id.coordinateInfoCellType);
            if (type.getText().toString().equals("Dec Mins"))
                decMins = rows.getChildAt(i);
        }
        assertNotNull(decMins);
        decMins.performClick();
        idle();
        assertEquals("Dec Mins", text(R.id.mapFirstCoordinateType));
        assertEquals("3805.5000N    09515.9289W", text(R.id.mapFirstCoordinateValue));
    }

    @Test
    public void mapControlsChangeTheMap() {
        assertEquals(38.091666, map.getCameraPosition().target.latitude, 1e-6);
        tap(R.id.mapLocationLyt);
        assertEquals(38.091666, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        tap(R.id.mapPlusLyt);
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        SystemClock.sleep(250);
        idle();
        tap(R.id.mapMinusLyt);
        assertEquals(16f, map.getCameraPosition().zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        tap(R.id.mapLayerLyt);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void compassNeedleTurnsWithTheHeading() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        for (int i = 0; i < 50; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, 9.8f}).setTimestamp(i).build());
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[]{20, 0, -40}).setTimestamp(i).build());
        }
        idle();
        assertNotNull(activity.findViewById(R.id.mapCompass).getAnimation());
    }

    @Test
    public void sharesAndTextsThePosition() {
        tap(R.id.mapShareBtn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Location: 38°5'29.998''N    95°15'55.735''W\nGoogle maps link: https://google.com/maps/place/38.091666,-95.265482\n\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        SystemClock.sleep(250);
        idle();
        tap(R.id.mapSmsBtn);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("https://google.com/maps/place/38.091666,-95.265482"));
    }

    @Test
    public void placeSearchMovesTheMap() {
        Address address = new Address(Locale.US);
        address.setFeatureName("Paris");
        address.setLatitude(48.8566);
        address.setLongitude(2.3522);
        HostGeocoder.answer(address);
        tap(R.id.mapSearchLyt);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity autocomplete = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) autocomplete.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Paris");
        form.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(search, shadowOf(autocomplete).getResultCode(), shadowOf(autocomplete).getResultIntent());
        idle();
        assertEquals(48.8566, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(2.3522, map.getCameraPosition().target.longitude, 1e-4);
    }
}
