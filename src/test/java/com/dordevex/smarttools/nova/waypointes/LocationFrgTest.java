package com.dordevex.smarttools.nova.waypointes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.dordevex.smarttools.nova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationFrgTest extends WayPointsBase {

    @Test
    public void showsPositionAltitudeAndAccuracyInFeetByDefaultThenMetres() {
        openPastIntro();
        fix(48.8583701, 2.2944813, 100.9, 12.5f);
        // Feet and this coordinate format are the defaults.
        assertEquals("Dec Degs Micro", text(R.id.locationCoordinateTypeTxt));
        assertEquals("48.858370N    2.294481E", text(R.id.locationCoordinateTxt));
        // 100.9 m × 3.28084 = 331.04 ft, and the accuracy of 12.5 m gives 41.01 ft, both shown
        // whole.
        assertEquals("331 FEET", text(R.id.locationAltitudeTxt));
        assertEquals("41 FEET", text(R.id.locationAccuracyTxt));
        tab(R.id.nav_settings_id);
        click(R.id.settingsMetric);
        click(R.id.settingsFormat5);
        tab(R.id.nav_location_id);
        fix(48.8583701, 2.2944813, 100.9, 12.5f);
        assertEquals("UTM", text(R.id.locationCoordinateTypeTxt));
        // Only the zone, the band and the start of the easting are checked.
        assertTrue(text(R.id.locationCoordinateTxt), text(R.id.locationCoordinateTxt).startsWith("31 N 448"));
        // Metres are cut, not rounded: 100.9 becomes 100 and 12.5 becomes 12.
        assertEquals("100 METER", text(R.id.locationAltitudeTxt));
        assertEquals("12 METER", text(R.id.locationAccuracyTxt));
    }

    @Test
    public void clockShowsLocalAndGmtWithWeekdayAndDate() {
        openPastIntro();
        // The local hour may have one digit, while the GMT hour is always padded to two.
        assertTrue(text(R.id.locationHourLocalTxt), text(R.id.locationHourLocalTxt).matches("LOCAL \\d{1,2}:\\d\\d [AP]M"));
        assertTrue(text(R.id.locationHourGmtTxt), text(R.id.locationHourGmtTxt).matches("GMT \\d\\d:\\d\\d [AP]M"));
        assertTrue(text(R.id.locationDayTxt), text(R.id.locationDayTxt).matches("[A-Z][a-z]+day \\d\\d\\.\\d\\d\\.\\d{4}"));
        tab(R.id.nav_settings_id);
        click(R.id.settings24Hour);
        tab(R.id.nav_location_id);
        // The 24-hour clock drops AM/PM and adds seconds.
        assertTrue(text(R.id.locationHourLocalTxt), text(R.id.locationHourLocalTxt).matches("LOCAL \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(R.id.locationHourGmtTxt), text(R.id.locationHourGmtTxt).matches("GMT \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void sharesTheLocationWithAMapsLink() {
        openPastIntro();
        fix(48.8583701, 2.2944813, 100, 5);
        click(R.id.locationShareLyt);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // An accuracy of 5 m is 16.4 ft, shown as 16.
        assertTrue(text, text.startsWith("Name: Current Location\nAccuracy: 16 FEET\nLocation: 48.858370N    2.294481E\n"));
        // The link carries the fix at its full seven decimals, while the text above shows six.
        assertTrue(text, text.endsWith("https://google.com/maps/place/48.8583701,2.2944813"));
    }

    @Test
    public void asksToSwitchGpsOn() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before opening, so the prompt appears at start.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openPastIntro();
        tapIn(dialog(), R.id.gpsEnableDlgYesBtn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, intent.getAction());
    }
}
