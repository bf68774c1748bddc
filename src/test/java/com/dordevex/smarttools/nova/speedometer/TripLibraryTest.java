package com.dordevex.smarttools.nova.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.dordevex.smarttools.nova.LauncherActivity;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.models.Trip;
import com.dordevex.smarttools.nova.speedometer.utils.UnitConverter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Each test starts with a fresh application and database, so the trips counted and selected below
 * are only the ones recorded in that test.
 */
@RunWith(RobolectricTestRunner.class)
public class TripLibraryTest {
    private Application app;
    private SpeedometerMainActivity activity;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before any activity is built, so the speedometer starts tracking
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The speedometer is reached through the launcher by clicking the first view whose text is
        // "Speedometer", then building the activity from the intent that click started.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        launcher.getWindow().getDecorView().findViewsWithText(found, "Speedometer", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        activity = Robolectric.buildActivity(SpeedometerMainActivity.class, shadowOf(launcher).getNextStartedActivity())
                .setup().visible().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Posts one simulated GPS location at 10 m/s, which is about 22.37 mph and appears as "22.3
     * MPH".
     */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(10);
        // Advances the main-looper clock a second before stamping, so each location carries a
        // later elapsed-realtime stamp than the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Records a trip from (lat, lng) one thousandth of a degree north, paused for a while on the way. */
    private void recordTrip(double lat, double lng) throws InterruptedException {
        // One thousandth of a degree of latitude is about 111 m, or 0.069 mi, which appears as
        // "0.07mil".
        activity.findViewById(R.id.btnStart).performClick();
        fix(lat, lng);
        fix(lat + 0.001, lng);
        // These are real-time sleeps. The second click pauses and the third resumes, and the 1200
        // ms gap is what makes pausedTimeInMilliSeconds exceed 1000 in the detail test.
        Thread.sleep(1100);
        activity.findViewById(R.id.btnStart).performClick();
        Thread.sleep(1200);
        activity.findViewById(R.id.btnStart).performClick();
        activity.findViewById(R.id.btnEnd).performClick();
        idle();
    }

    /**
     * Fails if `from` started no activity, or started one of another class.
     */
    private <T extends android.app.Activity> T open(Class<T> type, android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * Reads GoogleMap's field named "markers" by reflection. Titles come back in that list's
     * order, and renaming the field throws NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static List<String> markerTitles(GoogleMap map) throws Exception {
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Marker marker : (List<Marker>) field.get(map)) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void listsTripsNewestFirstRenamesAndOpensOne() throws Exception {
        recordTrip(51.5, -0.12);
        recordTrip(48.85, 2.35);
        activity.findViewById(R.id.btnTabLibrary).performClick();
        LibraryActivity library = open(LibraryActivity.class, activity);
        RecyclerView list = library.findViewById(R.id.recyclerView);
        // The RecyclerView creates no child views until it is measured and laid out, so without
        // this getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 640);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, library.findViewById(R.id.libraryEmptyTextView).getVisibility());
        // Sorting by descending Id puts the second trip recorded here first, which is how the
        // first row is shown to be the newest.
        List<Trip> trips = new Select().from(Trip.class).orderBy("Id DESC").execute();
        View first = list.getChildAt(0);
        assertEquals(trips.get(0).name, ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        assertEquals("0.07mil", ((TextView) first.findViewById(R.id.txtDistance)).getText().toString());
        // The trip lasts a few seconds, so it shows as zero hours and zero minutes.
        assertEquals("00h 00min", ((TextView) first.findViewById(R.id.txtTime)).getText().toString());

        first.findViewById(R.id.btnEdit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> fields = new ArrayList<>();
        // The name field is found by its current text, which is the trip's default name.
        dialog.getWindow().getDecorView().findViewsWithText(fields, trips.get(0).name, View.FIND_VIEWS_WITH_TEXT);
        ((EditText) fields.get(0)).setText("Paris loop");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The trip is read back by id to show the rename reached the database, not just the row.
        assertEquals("Paris loop", new Select().from(Trip.class).where("Id = ?", trips.get(0).getId()).<Trip>executeSingle().name);

        first.performClick();
        LibItemDetailActivity detail = open(LibItemDetailActivity.class, library);
        // The detail screen writes the unit with a space and in capitals, unlike the list row.
        assertEquals("0.07 MIL", ((TextView) detail.findViewById(R.id.txtDistance)).getText().toString());
    }

    @Test
    public void tripDetailShowsFiguresRouteAndShares() throws Exception {
        recordTrip(51.5, -0.12);
        Trip trip = new Select().from(Trip.class).executeSingle();
        assertTrue(trip.pausedTimeInMilliSeconds > 1000);
        Intent intent = new Intent(app, LibItemDetailActivity.class).putExtra("id", trip.getId());
        LibItemDetailActivity detail = Robolectric.buildActivity(LibItemDetailActivity.class, intent).setup().visible().get();
        // Integer division drops the milliseconds before the conversion to hours. For example,
        // 3500 ms becomes 3 s, or 0.000833 h.
        float hours = (trip.elapsedTimeInMilliSeconds / 1000) / 3600f;
        assertEquals(String.format(Locale.US, "%.1f MPH", UnitConverter.meterToMiles(trip.distanceInMeters) / hours),
                ((TextView) detail.findViewById(R.id.txtAvgSpeed)).getText().toString());
        assertEquals("22.3 MPH", ((TextView) detail.findViewById(R.id.txtMaxSpeed)).getText().toString());
        // Lets delayed main-looper work on the detail screen run before the map is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.mapLibDetail)).getMapAsync(m -> map[0] = m);
        idle();
        assertEquals(Arrays.asList("Start point", "End point"), markerTitles(map[0]));
        // Both markers share a longitude, and the expected centre lies halfway between 51.5 and
        // 51.501.
        assertEquals(51.5005, map[0].getCameraPosition().target.latitude, 1e-3);
        detail.findViewById(R.id.btnMapType).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        assertEquals("Satellite", ((TextView) detail.findViewById(R.id.btnMapType)).getText().toString());

        detail.findViewById(R.id.btnShare).performClick();
        idle();
        // The share goes through a chooser, and the actual share intent is in its EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Avg Speed " + ((TextView) detail.findViewById(R.id.txtAvgSpeed)).getText()));
    }

    @Test
    public void swipingATripLeftDeletesIt() throws Exception {
        recordTrip(51.5, -0.12);
        activity.findViewById(R.id.btnTabLibrary).performClick();
        LibraryActivity library = open(LibraryActivity.class, activity);
        RecyclerView list = library.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Presses at x = 300, then moves left 20 px at a time to x = 0. Each event's time grows
        // with the distance covered, about 1 px per ms, and the release comes at t + 320.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 0; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - x), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 0, y, 0));
        // Two seconds let the swipe animation finish and the deletion run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, new Select().from(Trip.class).execute().size());
        assertEquals(View.VISIBLE, library.findViewById(R.id.libraryEmptyTextView).getVisibility());
    }
}
