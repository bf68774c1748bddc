package com.dordevex.smarttools.nova.gpslocations.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class CoordinateConverterTest {
    private Locale saved;

    @Before
    public void setUp() {
        saved = Locale.getDefault();
        // Fix the default locale so formatted numbers use '.' as the decimal separator. Under a
        // comma locale, every string assertion below would fail.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        // Put the saved default back so later tests in the same JVM see the original locale.
        Locale.setDefault(saved);
    }

    @Test
    public void sevenFormatsPadMinutesCarrySecondsAndReadMgrsBack() {
        // 38°05.5'N 95°15.9289'W: minutes under 10 keep their fixed width
        double lat = 38.0916667, lon = -95.2654817;
        assertEquals("38.091667°", CoordinateConverter.decDegs(lat));
        assertEquals("95.265482W", CoordinateConverter.decDegsMicro(lon, false));
        assertEquals("3805.5000N", CoordinateConverter.decMins(lat, true));
        assertEquals("09515.9289W", CoordinateConverter.decMins(lon, false));
        assertEquals("38°5'30.000''N", CoordinateConverter.degMinSecs(lat, true));
        assertEquals("380530.000N", CoordinateConverter.decMinSecs(lat, true));
        // 0.9289 minutes × 60 = 55.734 seconds. The longitude degrees are padded to three digits.
        assertEquals("0951555.734W", CoordinateConverter.decMinSecs(lon, false));
        // The UTM easting and northing are matched by pattern, because their decimal tails are not
        // pinned.
        assertTrue(CoordinateConverter.utmFromLatLon(lat, lon).matches("15 N 30133\\d\\.\\d+E 421840\\d\\.\\d+N"));
        String mgrs = CoordinateConverter.mgrsFromLatLon(lat, lon);
        assertEquals("15SUC 01332 18409", mgrs);
        double[] back = CoordinateConverter.latLonFromMgrs(mgrs);
        // A five-digit MGRS grid resolves to one metre, well inside 1e-4° (about 11 m).
        assertEquals(lat, back[0], 1e-4);
        assertEquals(lon, back[1], 1e-4);

        // 5.05° is 5°3'0'': the seconds round to 60 and carry into the minute
        assertEquals("5°3'0.000''N", CoordinateConverter.degMinSecs(5.05, true));
        assertEquals("50300.000N", CoordinateConverter.decMinSecs(5.05, true));
        assertEquals("0050300.000W", CoordinateConverter.decMinSecs(-5.05, false));
        assertEquals("503.0000N", CoordinateConverter.decMins(5.05, true));
    }
}
