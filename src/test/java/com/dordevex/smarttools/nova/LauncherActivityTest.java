package com.dordevex.smarttools.nova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;
import com.dordevex.smarttools.nova.gpscamera.GpsCameraMainActivity;
import com.dordevex.smarttools.nova.gpslocations.GpsLocationsMainActivity;
import com.dordevex.smarttools.nova.speedometer.SpeedometerMainActivity;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric runs the real launcher layout, so clicks start intents that can be inspected without
 * a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** Each tool in the build: its button's label and the main activity that the button opens. */
    private static final Object[][] TOOLS = {
            {"GPS Locations", GpsLocationsMainActivity.class},
            {"Way Points", WayPointsMainActivity.class},
            {"Street View", StreetViewMainActivity.class},
            {"GPS Status", GpsStatusMainActivity.class},
            {"Speedometer", SpeedometerMainActivity.class},
            {"GPS Camera", GpsCameraMainActivity.class},
            {"Barometer", LiActivity.class},
    };

    @Test
    public void showsOneButtonPerToolAndOpensIt() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Compared as lists, so the permissions must be asked for exactly in this order: fine
        // location, coarse location, camera.
        assertEquals(new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)),
                new ArrayList<>(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions)));
        LinearLayout buttons = launcher.findViewById(R.id.tools);
        // One button per tool, with no extra children.
        assertEquals(TOOLS.length, buttons.getChildCount());
        for (Object[] tool : TOOLS) {
            ArrayList<View> found = new ArrayList<>();
            // Matching looks for the label inside each button's text, ignoring case, so each label
            // must match exactly one button.
            buttons.findViewsWithText(found, (String) tool[0], View.FIND_VIEWS_WITH_TEXT);
            assertEquals(tool[0].toString(), 1, found.size());
            found.get(0).performClick();
            // Each click's intent is taken off the queue, so every tool checks only the activity
            // its own button started.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertNotNull(started);
            // Only the class name is compared, not the package.
            assertEquals(((Class<?>) tool[1]).getName(), started.getComponent().getClassName());
        }
    }
}
