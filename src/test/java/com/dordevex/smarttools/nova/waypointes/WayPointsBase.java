package com.dordevex.smarttools.nova.waypointes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.LauncherActivity;
import com.dordevex.smarttools.nova.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Fixed screen qualifiers, so the layouts the tests search do not change with the default device.
 */
@Config(qualifiers = "w360dp-h800dp")
/** Opens Way Points from the launcher as its user does, and feeds it what the phone would. */
abstract class WayPointsBase {

    ActivityController<WayPointsMainActivity> controller;
    WayPointsMainActivity activity;

    @Before
    public void grant() {
        // Permission is granted before each test, so open() does not stop at a request. A test
        // that needs a refusal denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a phone that is tapped is in touch mode, where buttons take no focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * The activity is started with the intent the launcher builds, not a bare one. found.get(0)
     * throws if no view reads "Way Points".
     */
    WayPointsMainActivity open() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        launcher.findViewById(R.id.tools).findViewsWithText(found, "Way Points", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(WayPointsMainActivity.class, intent).setup().visible();
        activity = controller.get();
        // The main looper is paused under Robolectric, so posted work runs only when its clock is
        // advanced.
        idle(300);
        return activity;
    }

    /** Opens the tool and leaves the first-open intro through its Skip button. */
    WayPointsMainActivity openPastIntro() {
        open();
        View skip = activity.findViewById(R.id.introSkipBtn);
        // Null when no intro is shown, and then there is nothing to skip.
        if (skip != null) {
            skip.performClick();
            idle(500);
        }
        return activity;
    }

    void restart() {
        // Full teardown, so the next open() reads back only what was stored, as a new launch
        // would.
        controller.pause().stop().destroy();
        open();
    }

    /**
     * Runs main-looper tasks due within the next millis of the fake clock. Later ones stay queued.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void tab(int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    static void fix(double lat, double lon, double altitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to the registered location listeners. The idle lets any work they post
        // run.
        shadowOf(manager).simulateLocation(location);
        idle(100);
    }

    static Dialog dialog() {
        // addMarkHere relies on each tap opening the next dialog, so the latest one is the one in
        // front.
        return ShadowDialog.getLatestDialog();
    }

    static void tapIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(500);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Adds a waypoint at my position through the Navigate tab's Add mark button and its dialogs. */
    void addMarkHere(String title) {
        tab(R.id.nav_navigate_id);
        tapAddMark();
        tapIn(dialog(), R.id.addWayPointDlgCurrentLocation);
        Dialog titleDialog = dialog();
        ((EditText) titleDialog.findViewById(R.id.addPinTitleDlgName)).setText(title);
        tapIn(titleDialog, R.id.addPinTitleDlgSave);
    }

    void tapAddMark() {
        ArrayList<View> found = new ArrayList<>();
        // Matched by its label over the whole window, so renaming "Add mark" breaks every test
        // that adds a mark.
        activity.getWindow().getDecorView().findViewsWithText(found, "Add mark", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(500);
    }

    /** The row views of the Way Points list, top first. */
    ArrayList<View> rows() {
        RecyclerView list = activity.findViewById(R.id.wayPointsRecyclerView);
        ArrayList<View> rows = new ArrayList<>();
        // Every row must be laid out, or findViewHolderForAdapterPosition gives null and this
        // throws. Lists in these tests stay short.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
