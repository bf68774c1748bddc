/*
 * First intro page, with Next and Skip buttons that do not scroll the pager themselves. Each click
 * is sent to the host activity's scheduleTask as a message with a null second argument. NextPage
 * reaches IntroFrg's observer, which scrolls the pager. IntroFinished is ignored by that observer.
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

public class FirstIntroFrg extends Fragment implements View.OnClickListener {

    private WayPointsMainActivity context;
    private View rootView;
    private Button nextBtn, skipBtn;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be WayPointsMainActivity; scheduleTask in onClick depends
        // on it.
        this.context = (WayPointsMainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and wires the buttons only once; later calls return the cached view with its
        // listeners still set.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.wp_fragment_first_intro, container, false);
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
            // Any other view id falls through the switch and sends no message.
            switch (view.getId()) {
                case R.id.introNextBtn:
                    context.scheduleTask(Enums.LiveDataMsg.NextPage, null);
                    break;

                case R.id.introSkipBtn:
                    // Skip jumps straight to IntroFinished instead of paging through the remaining
                    // screens.
                    context.scheduleTask(Enums.LiveDataMsg.IntroFinished, null);
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Runs on every path, even when scheduleTask throws, and re-enables the clicked view
            // 200 ms later. The no-argument Handler binds to the current thread's looper, the main
            // thread for click callbacks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }

    }
}
