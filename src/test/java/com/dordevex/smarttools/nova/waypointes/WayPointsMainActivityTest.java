package com.dordevex.smarttools.nova.waypointes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.dordevex.smarttools.nova.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WayPointsMainActivityTest extends WayPointsBase {

    @Test
    public void backReturnsToThePreviousTabThenAsksTwiceBeforeLeaving() {
        openPastIntro();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        tab(R.id.nav_way_points_id);
        tab(R.id.nav_settings_id);
        activity.onBackPressed();
        idle(100);
        assertEquals(R.id.nav_way_points_id, navigation.getSelectedItemId());
        activity.onBackPressed();
        idle(100);
        assertEquals(R.id.nav_location_id, navigation.getSelectedItemId());
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        idle(2500);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWhenLocationIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReopenedToolListensForTheGpsSwitchOnce() {
        open();
        restart();
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                receivers++;
            }
        }
        assertEquals(1, receivers);
    }

    @Test
    public void anUncaughtExceptionStillReachesTheHandlerBeforeTheTool() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler system = (thread, e) -> handedOn[0] = e;
        Thread.setDefaultUncaughtExceptionHandler(system);
        try {
            openPastIntro();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
            controller.pause().stop().destroy();
            assertSame(system, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
