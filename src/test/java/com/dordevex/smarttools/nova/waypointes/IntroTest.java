package com.dordevex.smarttools.nova.waypointes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dordevex.smarttools.nova.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroTest extends WayPointsBase {

    @Test
    public void fourPagesOnFirstOpenOnly() {
        open();
        ViewPager pager = activity.findViewById(R.id.introViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation).getVisibility());
        for (int page = 1; page < 4; page++) {
            clickOnPage(pager, R.id.introNextBtn);
            assertEquals(page, pager.getCurrentItem());
        }
        clickOnPage(pager, R.id.introPreviousBtn);
        assertEquals(2, pager.getCurrentItem());
        clickOnPage(pager, R.id.introNextBtn);
        clickOnPage(pager, R.id.introNextBtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationCoordinateTxt).getVisibility());
        restart();
        assertNull(activity.findViewById(R.id.introViewPager));
    }

    @Test
    public void pagesStillShowWhenThePhoneTurns() {
        open();
        controller.recreate();
        activity = controller.get();
        idle(300);
        ViewPager pager = activity.findViewById(R.id.introViewPager);
        assertNotNull(pager.findViewById(R.id.introNextBtn));
        clickOnPage(pager, R.id.introNextBtn);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Taps the button on the page that the pager shows. */
    private void clickOnPage(ViewPager pager, int id) {
        activity.getSupportFragmentManager().findFragmentByTag("nav_intro").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.introViewPager + ":" + pager.getCurrentItem())
                .getView().findViewById(id).performClick();
        idle(500);
    }
}
