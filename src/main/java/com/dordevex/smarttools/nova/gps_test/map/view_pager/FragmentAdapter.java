/*
 * Supplies the two pages of a ViewPager: position 1 is the GPS info page, and every other
 * position, in practice 0, is the coordinates page, with matching titles.
 */
package com.dordevex.smarttools.nova.gps_test.map.view_pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragmentAdapter extends FragmentPagerAdapter {


    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 1:
                return "GPS Info";
            default:
                return "Coordinates";
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Makes a new fragment per call; FragmentPagerAdapter calls getItem only when no fragment
        // for that position is already held by the manager.
        switch (position) {
            case 1:
                return new GPSInfoFrg();
            default:
                return new CoordinatesFrg();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
