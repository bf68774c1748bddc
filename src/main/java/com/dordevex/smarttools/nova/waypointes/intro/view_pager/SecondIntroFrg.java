/*
 * Second intro page, with Previous, Next and Skip buttons. Clicks are not applied to the pager
 * directly. Each one calls the host activity's scheduleTask with a message and a null second
 * argument. NextPage and PreviousPage are turned into one-page scrolls by IntroFrg's observer,
 * which ignores IntroFinished.
 */
package com.dordevex.smarttools.nova.waypointes.intro.view_pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.common.Enums;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SecondIntroFrg extends Fragment implements View.OnClickListener {

    private WayPointsMainActivity context;
    private View rootView;
    private Button previousBtn, nextBtn, skipBtn;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast makes this fragment usable only inside WayPointsMainActivity; the stored
        // reference is what onClick sends messages through.
        this.context = (WayPointsMainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and its three listeners set only once; later calls return the
        // cached view.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.wp_fragment_second_intro, container, false);
                previousBtn = rootView.findViewById(R.id.introPreviousBtn);
                previousBtn.setOnClickListener(this);

                nextBtn = rootView.findViewById(R.id.introNextBtn);
                nextBtn.setOnClickListener(this);

                skipBtn = rootView.findViewById(R.id.introSkipBtn);
                skipBtn.setOnClickListener(this);
            } catch (Exception e) {

            }
        }
        return rootView;
    }

    @Override
    public void onClick(final View view) {
        try {
            // Dispatches on the id of the clicked view. Previous and Next each move one page,
            // while Skip sends IntroFinished. Unknown ids reach the default case and send nothing.
            switch (view.getId()) {
                case R.id.introNextBtn:
                    context.scheduleTask(Enums.LiveDataMsg.NextPage, null);
                    break;

                case R.id.introPreviousBtn:
                    context.scheduleTask(Enums.LiveDataMsg.PreviousPage, null);
                    break;

                case R.id.introSkipBtn:
                    // Skip does not page forward; it ends the intro in a single message.
                    context.scheduleTask(Enums.LiveDataMsg.IntroFinished, null);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Runs whether or not scheduleTask throws and re-enables the clicked view after 200
            // ms. The Handler posts to the looper of the thread that ran the click, the main
            // thread here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }
}
