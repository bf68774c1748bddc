/*
 * Hosts the intro pager and turns page-change messages from the activity into page scrolls.
 * onAttach keeps the host activity, onCreateView builds the pager and its adapter once, and
 * onResume subscribes once to the activity's task LiveData. The page fragments never touch the
 * pager: they call the activity's scheduleTask, and the observer here reacts to NextPage and
 * PreviousPage by scrolling one page either way. The activity is therefore the only link between
 * the buttons on each page and this pager.
 */
package com.dordevex.smarttools.nova.waypointes.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.intro.view_pager.ViewPagerAdapter;
import com.dordevex.smarttools.nova.waypointes.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class IntroFrg extends Fragment {

    /**
     * Set in onAttach by a cast, so attaching this fragment to any other activity type throws
     * ClassCastException.
     */
    private WayPointsMainActivity context;
    private View rootView;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    /**
     * Null until the first onResume; after that it also marks that the observer is already
     * registered.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = (WayPointsMainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached root view is returned unchanged when the view is recreated, so the pager and
        // adapter are built only once. If inflation throws, rootView stays null, null is returned,
        // and the next call tries again.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.wp_fragment_intro, container, false);
                viewPager = rootView.findViewById(R.id.introViewPager);
                // The adapter uses the child fragment manager, not the activity's, so the
                // page fragments are owned by this fragment.
                this.adapter = new ViewPagerAdapter(getChildFragmentManager());
                this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                viewPager.setAdapter(this.adapter);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without this check every resume would add the same observer again.
        if (taskInfoChanged == null) {
            taskInfoChanged = context.getTaskInfoForObserve();
            // The activity, not this fragment, is the lifecycle owner, so delivery follows the
            // activity's started state and the observer is removed only when the activity is
            // destroyed.
            taskInfoChanged.observe(context, taskInfoObserver);
        }
    }

    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo updateInfo) {
            try {
                // Only NextPage and PreviousPage change anything here; IntroFinished and any other
                // message are ignored. A null update or message throws inside the try and is only
                // recorded.
                switch (updateInfo.liveDataMsg) {
                    case NextPage:
                        // Moves forward one page, as a right arrow key press would.
                        viewPager.arrowScroll(View.FOCUS_RIGHT);
                        break;

                    case PreviousPage:
                        viewPager.arrowScroll(View.FOCUS_LEFT);
                        break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };
}
