package com.dordevex.smarttools.nova.waypointes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dordevex.smarttools.nova.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigateFrgTest extends WayPointsBase {

    private MapView mapView() {
        return activity.findViewById(R.id.navigateMap);
    }

    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        mapView().getMapAsync(ready -> map[0] = ready);
        idle(10);
        return map[0];
    }

    private void touch(int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mapView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (x, y), held for holdMillis, moved to (toX, toY) and lifted. */
    private void finger(float x, float y, long holdMillis, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        idle(holdMillis);
        if (toX != x || toY != y) {
            touch(MotionEvent.ACTION_MOVE, toX, toY, down);
        }
        touch(MotionEvent.ACTION_UP, toX, toY, down);
        idle(500);
    }

    private static int number(String text) {
        return Integer.parseInt(text.replaceAll("[^0-9]+", " ").trim().split(" ")[0]);
    }

    @Test
    public void crosshairScaleAndMapTools() {
        openPastIntro();
        fix(48.8583701, 2.2944813, 0, 5);
        tab(R.id.nav_navigate_id);
        GoogleMap map = map();
        assertEquals(16, map.getCameraPosition().zoom, 0.01);
        int width = mapView().getWidth();
        int height = mapView().getHeight();
        assertTrue(height > width);
        // a fifth of the map's larger side, its height, at Web Mercator's scale
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(48.8583701)) / Math.pow(2, 16)
                / activity.getResources().getDisplayMetrics().density;
        assertEquals(height * metresPerPixel / 5 * 3.28084, number(text(R.id.navigateRadiusTxt)), 20);
        assertTrue(text(R.id.navigateRadiusTxt).endsWith(" FT"));

        finger(width / 2f, height / 2f, 0, width / 2f - 100, height / 2f);
        LatLng target = map.getCameraPosition().target;
        float[] fromMe = new float[1];
        Location.distanceBetween(48.858370, 2.294481, target.latitude, target.longitude, fromMe);
        assertEquals(fromMe[0] * 3.28084, number(text(R.id.navigateAimDistanceTxt)), 2);
        assertTrue(text(R.id.navigateAimDistanceTxt), text(R.id.navigateAimDistanceTxt).matches("FROM ME: \\d+ft"));
        // due east along the parallel: the great circle sets out just north of east, 89.99°
        assertEquals("89deg", text(R.id.navigateAimDegreeTxt));
        assertTrue(text(R.id.navigateAimLocationTxt), text(R.id.navigateAimLocationTxt).matches("48\\.8583\\d\\dN    2\\.2966\\d\\dE"));

        click(R.id.navigatePlusLyt);
        assertEquals(17, map.getCameraPosition().zoom, 0.01);
        click(R.id.navigateMinusLyt);
        assertEquals(16, map.getCameraPosition().zoom, 0.01);
        click(R.id.navigateLocationLyt);
        assertEquals(48.858370, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(2.294481, map.getCameraPosition().target.longitude, 1e-6);
        for (int type : new int[]{GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL}) {
            click(R.id.navigateLayerLyt);
            assertEquals(type, map.getMapType());
        }
        click(R.id.navigateMapLyt);
        assertEquals(View.GONE, activity.findViewById(R.id.navigateMapNet).getVisibility());
        click(R.id.navigateMapLyt);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigateMapNet).getVisibility());

        tab(R.id.nav_settings_id);
        click(R.id.settingsMetric);
        tab(R.id.nav_navigate_id);
        assertEquals(height * metresPerPixel / 5, number(text(R.id.navigateRadiusTxt)), 6);
        assertTrue(text(R.id.navigateRadiusTxt).endsWith(" M"));
    }

    @Test
    public void addsWayPointsByMapTapAndLongPress() {
        openPastIntro();
        fix(48.8583701, 2.2944813, 0, 5);
        tab(R.id.nav_navigate_id);
        GoogleMap map = map();
        LatLng tapped = map.getProjection().fromScreenLocation(new Point(100, 100));
        tapAddMark();
        tapIn(dialog(), R.id.addWayPointDlgUseMap);
        ((EditText) dialog().findViewById(R.id.addPinTitleDlgName)).setText("Cafe");
        tapIn(dialog(), R.id.addPinTitleDlgSave);
        finger(100, 100, 0, 100, 100);
        assertEquals("The mark has been saved. You can find saved marks in 'Way Points' section.",
                text(dialog(), R.id.pinSavedDlgMsgTxt));
        assertEquals("Cafe", text(R.id.navigationDesNameTxt));
        tapIn(dialog(), R.id.pinSavedDlgRadioBtn);
        tapIn(dialog(), R.id.pinSavedDlgOkLyt);

        LatLng pressed = map.getProjection().fromScreenLocation(new Point(100, 500));
        finger(100, 500, 1000, 100, 500);
        Dialog titleDialog = dialog();
        tapIn(titleDialog, R.id.addPinTitleDlgSave);
        assertEquals("Pin", text(R.id.navigationDesNameTxt));
        assertSame(titleDialog, dialog());
        assertEquals(false, dialog().isShowing());

        tab(R.id.nav_way_points_id);
        assertEquals("Pin", text(rows().get(0), R.id.wayPointCellName));
        assertEquals(activity.methods.getCoordinateByFormat(pressed.latitude, pressed.longitude), text(rows().get(0), R.id.wayPointCellLocation));
        assertEquals("Cafe", text(rows().get(1), R.id.wayPointCellName));
        assertEquals(activity.methods.getCoordinateByFormat(tapped.latitude, tapped.longitude), text(rows().get(1), R.id.wayPointCellLocation));
    }

    @Test
    public void navigatesToAWayPointAndMovesItByDragging() {
        openPastIntro();
        fix(48.8583701, 2.2944813, 0, 5);
        addMarkHere("Tower");
        assertEquals("Tower", text(R.id.navigationDesNameTxt));
        assertEquals("0.0 F", text(R.id.navigateDistanceTxt));
        fix(48.8606111, 2.337644, 0, 5);
        addMarkHere("Louvre");
        tab(R.id.nav_way_points_id);
        rows().get(1).findViewById(R.id.wayPointCellNavigate).performClick();
        idle(1000);
        assertEquals("Tower", text(R.id.navigationDesNameTxt));
        Location here = new Location("");
        here.setLatitude(48.860611);
        here.setLongitude(2.337644);
        Location tower = new Location("");
        tower.setLatitude(48.85837);
        tower.setLongitude(2.294481);
        assertEquals(here.distanceTo(tower) * 3.28084, Double.parseDouble(text(R.id.navigateDistanceTxt).replace(" F", "")), 1);
        assertEquals(here.bearingTo(tower) + 360, number(text(R.id.navigateAngelTxt)), 1.5);
        assertTrue(text(R.id.navigateAngelTxt).endsWith(" deg"));

        GoogleMap map = map();
        int x = mapView().getWidth() / 2;
        int y = mapView().getHeight() / 2;
        LatLng dropped = map.getProjection().fromScreenLocation(new Point(x + 60, y + 40));
        finger(x, y - 10, 1000, x + 60, y + 40);
        restart();
        tab(R.id.nav_way_points_id);
        assertEquals("Tower", text(rows().get(1), R.id.wayPointCellName));
        assertEquals(activity.methods.getCoordinateByFormat(dropped.latitude, dropped.longitude), text(rows().get(1), R.id.wayPointCellLocation));
    }

    @Test
    public void aFarWayPointsDistanceIsShownInWholeFeet() {
        openPastIntro();
        fix(40.6892494, -74.0445004, 0, 5);
        addMarkHere("Liberty");
        fix(48.8583701, 2.2944813, 0, 5);
        addMarkHere("Tower");
        tab(R.id.nav_way_points_id);
        rows().get(1).findViewById(R.id.wayPointCellNavigate).performClick();
        idle(1000);
        Location here = new Location("");
        here.setLatitude(48.85837);
        here.setLongitude(2.294481);
        Location liberty = new Location("");
        liberty.setLatitude(40.689249);
        liberty.setLongitude(-74.0445);
        assertEquals(here.distanceTo(liberty) * 3.28084, Double.parseDouble(text(R.id.navigateDistanceTxt).replace(" F", "")), 10);
    }

    @Test
    public void recentresOnMyPositionWhenGpsComesBackOn() {
        openPastIntro();
        fix(48.8583701, 2.2944813, 0, 5);
        tab(R.id.nav_navigate_id);
        GoogleMap map = map();
        finger(180, 300, 0, 20, 100);
        tab(R.id.nav_location_id);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle(500);
        tab(R.id.nav_navigate_id);
        assertEquals(48.858370, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(2.294481, map.getCameraPosition().target.longitude, 1e-6);
    }
}
