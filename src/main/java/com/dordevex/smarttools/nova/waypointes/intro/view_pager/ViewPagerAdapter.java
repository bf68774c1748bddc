package com.dordevex.smarttools.nova.waypointes.intro.view_pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The four intro pages in order: position 0 is the first page, 3 the last.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {


    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FirstIntroFrg();
            case 1:
                return new SecondIntroFrg();
            case 2:
                return new ThirdIntroFrg();
            default:
                return new FourthIntroFrg();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
