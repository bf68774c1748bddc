/*
 * Shows a full-width settings panel at the top of the screen for choosing a distance unit, a date
 * format and a time format, plus remove-ads and tell-a-friend actions. Every choice writes to the
 * host activity's configSettings, and some also schedule tasks on the host. A handler refreshes
 * the date and time previews once a second from the time the dialog is built until it is
 * dismissed. onAttach must set the host before onCreateDialog runs, and onResume marks the stored
 * choices and subscribes once to the host's task LiveData. A click that is handled without an
 * exception also sends the SHOW_AD local broadcast.
 */
package com.dordevex.smarttools.nova.streetview.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.common.Enums;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SettingsGPSInfoFrg extends DialogFragment implements View.OnClickListener {
    private Dialog dialog;
    /**
     * The host activity, set in onAttach; configSettings, methods, scheduleTask and the task
     * LiveData are all read from it, so it must be set before onCreateDialog runs.
     */
    private StreetViewMainActivity context;
    private LinearLayout removeAdsLyt;
    private Button metricLyt;
    private Button imperialLyt;
    private Button yardLyt;
    /**
     * The unit tab whose parent background is in its selected state; it is null until the first
     * selection, and onCreateDialog resets it to null each time the dialog is built.
     */
    private Button fromTab;
    private LinearLayout dateMonthDayLyt;
    private LinearLayout dateDayMonthLyt;
    private LinearLayout tellFriendLyt;
    private LinearLayout time24HourLyt;
    private LinearLayout time12HourLyt;
    private TextView dateMonthDayTxt;
    private TextView dateDayMonthTxt;
    private TextView time24HourTxt;
    private TextView time12HourTxt;
    private ImageView dateMonthDayChecked, dateDayMonthChecked, time24HourChecked, time12HourChecked;
    private ImageView settingsImg;

    /**
     * Kept so that onResume subscribes only once; on later resumes it is non-null and observe is
     * skipped.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(final TaskInfo taskInfo) {
            try {

                // A null TaskInfo or a null message throws here, and the exception is recorded to
                // Crashlytics instead of reaching the host.
                switch (taskInfo.liveDataMsg) {
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };


    /**
     * Shared by onCreateDialog, which starts the refresh, and onDismiss, which removes it;
     * removeCallbacks only matches because the same runnable instance is posted each time.
     */
    private Handler timeHandler = new Handler();
    // Refreshes the date and time previews every second
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Indexes 0 and 1 of the day info fill the two date previews, and indexes 2 and 3
                // of the time info fill the two clock previews.
                dateMonthDayTxt.setText(context.methods.getDayInfo()[0]);
                dateDayMonthTxt.setText(context.methods.getDayInfo()[1]);
                time24HourTxt.setText(context.methods.getTimeInfo()[2]);
                time12HourTxt.setText(context.methods.getTimeInfo()[3]);
                // Rescheduling is the last step, so an exception in any setText stops the loop
                // until the dialog is built again.
                timeHandler.postDelayed(timeRunnable, 1000);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };


    /**
     * Used by the system when it re-creates the fragment; the host's image is then not known.
     */
    public SettingsGPSInfoFrg() {
    }

    /**
     * Keeps the host's settings icon so that onDismiss can clear its selected state.
     */
    public SettingsGPSInfoFrg(ImageView settingsImg) {
        this.settingsImg = settingsImg;
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        try {
            super.onAttach(activity);
            // The cast requires the host to be a StreetViewMainActivity; if it fails, the
            // exception is recorded and context stays unset.
            this.context = (StreetViewMainActivity) activity;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public void onClick(final View view) {
        try {
            // Disabling the tapped view blocks repeat taps, and the finally block turns it back on
            // 200 ms later even if handling threw.
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.settingsGPSInfoRemoveAdsLyt:
                    // Schedules ShowProgress before RemoveAds on the host; neither carries a
                    // payload.
                    context.scheduleTask(Enums.LiveDataMsg.ShowProgress, null);
                    context.scheduleTask(Enums.LiveDataMsg.RemoveAds, null);
                    break;
                case R.id.settingsGPSInfoDateMonthDayLyt:
                    // The two date check marks stay exclusive, with the chosen one visible and the
                    // other invisible, and the matching string resource is stored as the format
                    // that setDefaults later compares against.
                    dateMonthDayChecked.setVisibility(View.VISIBLE);
                    dateDayMonthChecked.setVisibility(View.INVISIBLE);
                    context.configSettings.setDateFormat(context.getResources().getString(R.string.monthDayDate));
                    break;
                case R.id.settingsGPSInfoDateDayMonthLyt:
                    dateMonthDayChecked.setVisibility(View.INVISIBLE);
                    dateDayMonthChecked.setVisibility(View.VISIBLE);
                    context.configSettings.setDateFormat(context.getResources().getString(R.string.dayMonthDate));
                    break;
                case R.id.settingsGPSInfoTime24HourLyt:
                    time24HourChecked.setVisibility(View.VISIBLE);
                    time12HourChecked.setVisibility(View.INVISIBLE);
                    context.configSettings.setTimeFormat(context.getResources().getString(R.string.hour24Time));
                    break;
                case R.id.settingsGPSInfoTime12HourLyt:
                    time24HourChecked.setVisibility(View.INVISIBLE);
                    time12HourChecked.setVisibility(View.VISIBLE);
                    context.configSettings.setTimeFormat(context.getResources().getString(R.string.hour12Time));
                    break;
                case R.id.settingsGPSInfoTellFriendLyt:
                    context.scheduleTask(Enums.LiveDataMsg.TellFriend, null);
                    break;

                case R.id.settingsGPSInfoMetricLyt:
                    // selectTab animates only when metric differs from the current tab; the unit
                    // is stored as the metric string resource, and UpdateUnits lets the host react
                    // to the change.
                    selectTab(fromTab, metricLyt);
                    context.configSettings.setUnit(context.getResources().getString(R.string.metric));
                    context.scheduleTask(Enums.LiveDataMsg.UpdateUnits, null);
                    break;

                case R.id.settingsGPSInfoImperialLyt:
                    selectTab(fromTab, imperialLyt);
                    context.configSettings.setUnit(context.getResources().getString(R.string.imperial));
                    context.scheduleTask(Enums.LiveDataMsg.UpdateUnits, null);
                    break;
                case R.id.settingsGPSInfoYardsLyt:
                    selectTab(fromTab, yardLyt);
                    context.configSettings.setUnit(context.getResources().getString(R.string.yard));
                    context.scheduleTask(Enums.LiveDataMsg.UpdateUnits, null);
                    break;

            }
            // Sent after any handled click, including one with no matching case, but skipped if a
            // case threw.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }

    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
            // The refresh loop is removed before the icon is touched, so it stops even if
            // deselecting the icon throws.
            timeHandler.removeCallbacks(timeRunnable);
            this.settingsImg.setSelected(false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background and no dimming let the layout's own drawable show over the
        // screen behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.sv_fragment_settings_gps_info);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the window's other settings; only the width, height
        // and gravity are replaced, which gives a full-width panel at the top.
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(params);

        // With no current tab, the first selectTab call from setDefaults sees from as null and
        // always animates.
        fromTab = null;

        try {

            removeAdsLyt = (LinearLayout) dialog.findViewById(R.id.settingsGPSInfoRemoveAdsLyt);
            removeAdsLyt.setOnClickListener(this);
            // The row is hidden once a purchase is recorded; its listener is set either way.
            if (context.configSettings.getAppPurchase()) {
                removeAdsLyt.setVisibility(View.GONE);
            }

            metricLyt = (Button) dialog.findViewById(R.id.settingsGPSInfoMetricLyt);
            imperialLyt = (Button) dialog.findViewById(R.id.settingsGPSInfoImperialLyt);
            yardLyt = (Button) dialog.findViewById(R.id.settingsGPSInfoYardsLyt);
            dateMonthDayLyt = (LinearLayout) dialog.findViewById(R.id.settingsGPSInfoDateMonthDayLyt);
            dateDayMonthLyt = (LinearLayout) dialog.findViewById(R.id.settingsGPSInfoDateDayMonthLyt);
            time24HourLyt = (LinearLayout) dialog.findViewById(R.id.settingsGPSInfoTime24HourLyt);
            time12HourLyt = (LinearLayout) dialog.findViewById(R.id.settingsGPSInfoTime12HourLyt);
            dateMonthDayTxt = (TextView) dialog.findViewById(R.id.settingsGPSInfoDateMonthDayTxt);
            dateDayMonthTxt = (TextView) dialog.findViewById(R.id.settingsGPSInfoDateDayMonthTxt);
            time24HourTxt = (TextView) dialog.findViewById(R.id.settingsGPSInfoTime24HourTxt);
            time12HourTxt = (TextView) dialog.findViewById(R.id.settingsGPSInfoTime12HourTxt);
            dateMonthDayChecked = (ImageView) dialog.findViewById(R.id.settingsGPSInfoDateMonthDayChecked);
            dateDayMonthChecked = (ImageView) dialog.findViewById(R.id.settingsGPSInfoDateDayMonthChecked);
            time24HourChecked = (ImageView) dialog.findViewById(R.id.settingsGPSInfoTime24HourChecked);
            time12HourChecked = (ImageView) dialog.findViewById(R.id.settingsGPSInfoTime12HourChecked);
            tellFriendLyt = (LinearLayout) dialog.findViewById(R.id.settingsGPSInfoTellFriendLyt);

            metricLyt.setOnClickListener(this);
            imperialLyt.setOnClickListener(this);
            yardLyt.setOnClickListener(this);
            dateMonthDayLyt.setOnClickListener(this);
            dateDayMonthLyt.setOnClickListener(this);
            time24HourLyt.setOnClickListener(this);
            time12HourLyt.setOnClickListener(this);
            tellFriendLyt.setOnClickListener(this);

            // post runs the first refresh on a later pass of the handler's looper, after this
            // method has returned, and each run reschedules the next one.
            timeHandler.post(timeRunnable);

        } catch (Exception e) {
            // If a lookup or cast fails, the listeners after it are not set, but the dialog is
            // still returned.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return dialog;
    }

    private void selectTab(Button from, final Button to) {
        // The target view is the lock, so calls for different tabs do not block each other.
        synchronized (to) {
            try {
                // The target stays disabled for 600 ms, which is longer than the 300 ms background
                // transition.
                to.setEnabled(false);

                // Because && binds tighter than ||, the tab animates when there is no current tab
                // or when the target's id differs; for example, with metric current, tapping
                // imperial compares two different ids and runs tabAnim, while tapping metric again
                // skips it.
                if (from == null || to != null && to.getId() != from.getId()) {
                    tabAnim(to);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        to.setEnabled(true);
                    }
                }, 600);
            }
        }
    }

    private void setDefaults() {
        try {
            // Any unit other than the metric or imperial string falls through to yards; likewise,
            // any date or time format other than month-day or 24-hour marks the other option.
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {

                selectTab(fromTab, metricLyt);

            } else if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.imperial))) {
                selectTab(fromTab, imperialLyt);
            } else {
                selectTab(fromTab, yardLyt);
            }

            if (context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate))) {
                dateMonthDayChecked.setVisibility(View.VISIBLE);
                dateDayMonthChecked.setVisibility(View.INVISIBLE);
            } else {
                dateMonthDayChecked.setVisibility(View.INVISIBLE);
                dateDayMonthChecked.setVisibility(View.VISIBLE);
            }
            if (context.configSettings.getTimeFormat().equals(context.getResources().getString(R.string.hour24Time))) {
                time24HourChecked.setVisibility(View.VISIBLE);
                time12HourChecked.setVisibility(View.INVISIBLE);
            } else {
                time24HourChecked.setVisibility(View.INVISIBLE);
                time12HourChecked.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (taskInfoChanged == null) {
                // The activity is the lifecycle owner, so the subscription follows the activity's
                // lifecycle rather than this fragment's.
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }

            // Runs on every resume; because fromTab persists between resumes, reselecting the same
            // tab does not replay its animation.
            setDefaults();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void tabAnim(View playedBtn) {
        try {
            // Each tab's parent LinearLayout must have a TransitionDrawable background; otherwise
            // the cast throws, the exception is recorded, and fromTab is left unchanged.
            TransitionDrawable transition = (TransitionDrawable) ((LinearLayout) playedBtn.getParent()).getBackground();
            //start the animation
            transition.startTransition(300);
            // The previous tab is reversed with a duration of 0, so it snaps back at once while
            // the new tab fades in over 300 ms.
            if (fromTab != null) {
                TransitionDrawable backTransition = (TransitionDrawable) ((LinearLayout) fromTab.getParent()).getBackground();
                backTransition.reverseTransition(0);
            }
            // Set last, so it names the tab whose background is now in its second state, and the
            // next selectTab compares against it.
            fromTab = (Button) playedBtn;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
