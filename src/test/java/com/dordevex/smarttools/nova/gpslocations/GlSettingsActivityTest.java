package com.dordevex.smarttools.nova.gpslocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.dordevex.smarttools.nova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GlSettingsActivityTest {

    private ActivityController<GlSettingsActivity> open() {
        return Robolectric.buildActivity(GlSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GlSettingsActivity.class)).setup();
    }

    @Test
    public void choicesAreSavedWhenLeavingAndKeptWhenReopened() {
        ActivityController<GlSettingsActivity> controller = open();
        GlSettingsActivity settings = controller.get();
        settings.findViewById(R.id.btnMetric).performClick();
        settings.findViewById(R.id.btnDateFormat2).performClick();
        settings.findViewById(R.id.btnTimeFormat12).performClick();
        assertTrue(settings.findViewById(R.id.btnMetric).isSelected());
        assertTrue(!settings.findViewById(R.id.btnImperial).isSelected());
        settings.findViewById(R.id.btnBack).performClick();
        assertTrue(settings.isFinishing());
        controller.pause().stop().destroy();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GPSLocations", 0);
        // The defaults (false and 0) differ from the expected values, so a missing key fails the
        // check instead of passing.
        assertTrue(prefs.getBoolean("isMetric", false));
        assertEquals(1, prefs.getInt("dateFormatType", 0));
        assertEquals(1, prefs.getInt("timeFormatType", 0));

        restartApp();
        settings = open().pause().get();
        assertTrue(settings.findViewById(R.id.btnMetric).isSelected());
        assertTrue(settings.findViewById(R.id.btnTimeFormat12).isSelected());
        // Reading the stored values again after reopening shows that opening the screen does not
        // overwrite them with defaults.
        assertTrue(prefs.getBoolean("isMetric", false));
        assertEquals(1, prefs.getInt("dateFormatType", 0));
    }

    /** A new process: the settings held in memory are gone, and the application starts again. */
    static void restartApp() {
        // Clearing the static instance means the checks after a restart can only pass on what was
        // stored in SharedPreferences, not on an object left in memory.
        ReflectionHelpers.setStaticField(GlAppManager.class, "instance", null);
        // Robolectric keeps the same Application object, so onCreate is called on it again to
        // stand in for a fresh start.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void tellAFriendSharesThePlayLink() {
        GlSettingsActivity settings = open().get();
        ArrayList<View> found = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(found, "Tell a friend", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The share goes through a chooser, and the actual SEND intent is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the ending is checked, so the text before the link may change freely.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.dordevex.smarttools.nova"));
    }
}
