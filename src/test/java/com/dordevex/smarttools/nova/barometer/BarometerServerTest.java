package com.dordevex.smarttools.nova.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dordevex.smarttools.nova.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The nearest airport's pressure and the weather, from the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class BarometerServerTest {
    private Application app;
    private SharedPreferences settings;
    private String server;
    private LiActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = StandInServer.start();
        settings = app.getSharedPreferences(app.getString(R.string.li_preference_file_key), Context.MODE_PRIVATE);
        // Written before any activity starts. commit() finishes the write before it returns.
        settings.edit().putString("weather_url", server + "/forecastrss").putString("airport_url", server + "/airports").commit();
    }

    private void start(double latitude, double longitude) {
        activity = Robolectric.buildActivity(LiActivity.class).setup().get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void await(BooleanSupplier condition) {
        // The request runs off the main thread, so this sleeps in real time, up to 100 × 50 ms = 5
        // s. It idles the looper on each pass so the result is delivered. It fails if the
        // condition never holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheNearestAirportsPressureAndDistance() {
        // 0.1° north of Topeka's airport (29.87 inHg)
        start(39.0509, -95.6636);
        await(() -> visible(R.id.barometerAirPortPressureLyt));
        // 29.87 inHg × 25.4 = 758.698 mmHg, which shows as 758.6, so the last digit is cut, not
        // rounded.
        assertEquals("758.6", text(R.id.barometerAirPortPressureTxt));
        assertEquals("Distance 6.8 mil", text(R.id.barometerAirPortDistance));
        tap(R.id.barometerHpa);
        // 29.87 inHg × 33.8639 = 1011.51 hPa.
        assertEquals("1011.5", text(R.id.barometerAirPortPressureTxt));
    }

    @Test
    public void retriesTheAirportAfterAFailure() {
        // A path the server does not serve, so the first airport request fails.
        settings.edit().putString("airport_url", server + "/missing").commit();
        start(39.0509, -95.6636);
        await(() -> visible(R.id.barometerAirportErrorLyt));
        // Only the setting changes between the failure and the retry, so the retry must read the
        // URL again.
        settings.edit().putString("airport_url", server + "/airports").commit();
        tap(R.id.barometerRetryBtn);
        await(() -> visible(R.id.barometerAirPortPressureLyt));
        assertEquals("758.6", text(R.id.barometerAirPortPressureTxt));
    }

    @Test
    public void showsTheWeatherAndRetriesAfterAFailure() {
        settings.edit().putString("weather_url", server + "/missing").commit();
        // The weather tab is opened after the fix, with the failing URL already in place.
        start(48.8566, 2.3522);
        tap(R.id.nav_weather_id);
        await(() -> visible(R.id.weatherErrorLyt));
        settings.edit().putString("weather_url", server + "/forecastrss").commit();
        tap(R.id.weatherRetryBtn);
        await(() -> visible(R.id.weatherMainLyt));
        assertEquals("55°F", text(R.id.weatherCurrentTemp));
        assertEquals("Partly Cloudy", text(R.id.weatherPrecipitationTxt));
        assertEquals("H 59°", text(R.id.weatherHighTemp));
        assertEquals("L 46°", text(R.id.weatherLowTemp));
        assertEquals("9 mph", text(R.id.weatherWindTxt));
        assertEquals("SW 220°", text(R.id.weatherDirTxt));
        assertEquals("76%", text(R.id.weatherHumidityTxt));
        assertEquals("6 mil", text(R.id.weatherVisibilityTxt));
        assertEquals("rising (1)", text(R.id.weatherPressureRisingTxt));
        // 29.98 inHg in the default unit, mmHg: the decimal part counts
        assertEquals("761.4 mmHg", text(R.id.weatherPressureTxt));
        assertTrue(text(R.id.weatherSunriseTxt).matches("\\d{1,2}:\\d\\d am"));
        assertTrue(text(R.id.weatherUpdateTimeTxt).matches("Updated: \\d{1,2}:\\d\\d [AP]M Local Time"));
    }
}
