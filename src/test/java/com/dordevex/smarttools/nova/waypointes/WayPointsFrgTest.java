package com.dordevex.smarttools.nova.waypointes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dordevex.smarttools.nova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WayPointsFrgTest extends WayPointsBase {

    private void twoMarks() {
        openPastIntro();
        fix(48.8583701, 2.2944813, 0, 5);
        addMarkHere("Tower");
        fix(51.5007292, -0.1246254, 0, 5);
        addMarkHere("");
        tab(R.id.nav_way_points_id);
    }

    private String listNames() {
        StringBuilder names = new StringBuilder();
        for (View row : rows()) {
            names.append(text(row, R.id.wayPointCellName)).append(';');
        }
        return names.toString();
    }

    @Test
    public void listsSavedWayPointsNewestFirstWithDateAndCoordinates() {
        twoMarks();
        ArrayList<View> rows = rows();
        assertEquals("Pin;Tower;", listNames());
        assertEquals("Date: " + new SimpleDateFormat("MM.dd.yyyy").format(new Date()), text(rows.get(0), R.id.wayPointCellDate));
        assertEquals("51.500729N    0.124626W", text(rows.get(0), R.id.wayPointCellLocation));
        restart();
        tab(R.id.nav_way_points_id);
        assertEquals("Pin;Tower;", listNames());
    }

    @Test
    public void renamesInPlaceAndRefusesAnEmptyTitle() {
        twoMarks();
        click(R.id.wayPointsEdit);
        View row = rows().get(1);
        row.findViewById(R.id.wayPointCellRename).performClick();
        idle(500);
        EditText name = row.findViewById(R.id.wayPointCellName);
        assertTrue(name.isEnabled());
        name.setText("");
        idle(500);
        assertEquals("The title should contain at least one character", ShadowToast.getTextOfLatestToast());
        assertEquals("Tower", name.getText().toString());
        name.setText("Eiffel");
        restart();
        tab(R.id.nav_way_points_id);
        assertEquals("Pin;Eiffel;", listNames());
    }

    @Test
    public void deletesOneTheSelectedAndAll() {
        twoMarks();
        fix(40.6892494, -74.0445004, 0, 5);
        addMarkHere("Liberty");
        tab(R.id.nav_way_points_id);
        click(R.id.wayPointsEdit);
        rows().get(0).findViewById(R.id.wayPointCellEditDelete).performClick();
        idle(500);
        assertEquals("Pin;Tower;", listNames());
        click(R.id.wayPointsSelect);
        assertEquals("Delete all", text(R.id.wayPointsDelete));
        rows().get(0).findViewById(R.id.wayPointCellRadioBtn).performClick();
        idle(500);
        assertEquals("Delete (1)", text(R.id.wayPointsDelete));
        click(R.id.wayPointsDelete);
        assertEquals("Tower;", listNames());
        click(R.id.wayPointsDelete);
        assertEquals("", listNames());
        assertEquals(View.GONE, activity.findViewById(R.id.wayPointsBottomView).getVisibility());
        restart();
        tab(R.id.nav_way_points_id);
        assertEquals("", listNames());
    }

    @Test
    public void aWayPointDeletedInEditModeLeavesTheSelection() {
        twoMarks();
        click(R.id.wayPointsSelect);
        rows().get(1).findViewById(R.id.wayPointCellRadioBtn).performClick();
        idle(500);
        click(R.id.wayPointsSelect);
        click(R.id.wayPointsEdit);
        rows().get(1).findViewById(R.id.wayPointCellEditDelete).performClick();
        idle(500);
        click(R.id.wayPointsSelect);
        assertEquals("Delete all", text(R.id.wayPointsDelete));
    }

    @Test
    public void exportsTheSelectedOrAll() {
        twoMarks();
        click(R.id.wayPointsSelect);
        click(R.id.wayPointsExport);
        String all = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Name: Pin\nLocation: 51.500729N    0.124626W\nGoogle maps link: https://google.com/maps/place/51.500729,-0.124626\n\n"
                + "Name: Tower\nLocation: 48.858370N    2.294481E\nGoogle maps link: https://google.com/maps/place/48.85837,2.294481\n\n", all);
        rows().get(1).findViewById(R.id.wayPointCellRadioBtn).performClick();
        idle(500);
        click(R.id.wayPointsExport);
        String selected = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(selected, selected.startsWith("Name: Tower\n"));
        assertFalse(selected, selected.contains("Pin"));
    }

    @Test
    public void anEmptyListHasNothingToEditOrSelect() {
        openPastIntro();
        tab(R.id.nav_way_points_id);
        click(R.id.wayPointsEdit);
        assertEquals("Nothing to edit", ShadowToast.getTextOfLatestToast());
        assertEquals("edit", text(R.id.wayPointsEdit));
        click(R.id.wayPointsSelect);
        assertEquals("Nothing to select", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.wayPointsBottomView).getVisibility());
    }
}
