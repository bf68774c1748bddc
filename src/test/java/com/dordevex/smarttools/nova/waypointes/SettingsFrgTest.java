package com.dordevex.smarttools.nova.waypointes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.CompoundButton;

import com.dordevex.smarttools.nova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsFrgTest extends WayPointsBase {

    /**
     * Each id here is the non-default choice of its group. All are clicked once, and after the
     * restart each must still be checked, which shows it was saved and read back.
     */
    private static final int[] CHOICES = {R.id.settingsMetric, R.id.settingsTrueNorth, R.id.settingsDayMonth,
            R.id.settings24Hour, R.id.settingsPinRed, R.id.settingsFormat3};

    private boolean checked(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void eachSettingIsSavedAndShownAfterARestart() {
        openPastIntro();
        // The screen is kept on from the first open, to match settingsScreenCBox starting checked.
        assertTrue(screenKeptOn());
        tab(R.id.nav_settings_id);
        // These are the defaults a first open must show before anything is changed.
        for (int id : new int[]{R.id.settingsImperial, R.id.settingsMagneticNorth, R.id.settingsMonthDay,
                R.id.settings12Hour, R.id.settingsPinGreen, R.id.settingsFormat1, R.id.settingsScreenCBox}) {
            assertTrue(activity.getResources().getResourceEntryName(id), checked(id));
        }
        for (int id : CHOICES) {
            click(id);
        }
        click(R.id.settingsScreenCBox);
        assertEquals(false, screenKeptOn());
        // The flag must still be off after the restart, so it comes from the saved setting rather
        // than the default.
        restart();
        assertEquals(false, screenKeptOn());
        tab(R.id.nav_location_id);
        assertEquals("Deg Min Secs", text(R.id.locationCoordinateTypeTxt));
        // Day-first dots follow from settingsDayMonth having been chosen. endsWith allows for text
        // ahead of the date.
        assertTrue(text(R.id.locationDayTxt), text(R.id.locationDayTxt).endsWith(new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
        tab(R.id.nav_settings_id);
        for (int id : CHOICES) {
            assertTrue(activity.getResources().getResourceEntryName(id), checked(id));
        }
        assertEquals(false, checked(R.id.settingsScreenCBox));
    }
}
