/*
 * Third intro page, with Previous, Next and Skip buttons. Each click becomes a message to the host
 * activity's scheduleTask with a null second argument. NextPage and PreviousPage are applied as
 * one-page scrolls by IntroFrg's observer. Skip sends IntroFinished, which that observer ignores.
 * Unlike the other pages, a failure while building the view is recorded to Crashlytics.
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

public class ThirdIntroFrg extends Fragment implements View.OnClickListener {

    private WayPointsMainActivity context;
    private View rootView;
    private Button previousBtn, nextBtn, skipBtn;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires WayPointsMainActivity as host; any other activity type throws
        // ClassCastException.
        this.context = (WayPointsMainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and listener setup happen once. If inflation throws, the error is recorded,
        // null is returned, and the next call retries.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.wp_fragment_third_intro, container, false);
                previousBtn = rootView.findViewById(R.id.introPreviousBtn);
                previousBtn.setOnClickListener(this);

                nextBtn = rootView.findViewById(R.id.introNextBtn);
                nextBtn.setOnClickListener(this);

                skipBtn = rootView.findViewById(R.id.introSkipBtn);
                skipBtn.setOnClickListener(this);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(final View view) {
        try {
            // Ids other than the three buttons send no message.
            switch (view.getId()) {
                case R.id.introNextBtn:
                    context.scheduleTask(Enums.LiveDataMsg.NextPage, null);
                    break;

                case R.id.introPreviousBtn:
                    context.scheduleTask(Enums.LiveDataMsg.PreviousPage, null);
                    break;

                case R.id.introSkipBtn:
                    // Skip sends IntroFinished directly instead of paging through to the last
                    // screen.
                    context.scheduleTask(Enums.LiveDataMsg.IntroFinished, null);
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Runs on every path, including a failed scheduleTask, and re-enables the clicked view
            // 200 ms later on the click thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }
}
