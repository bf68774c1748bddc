/*
 * Shows a settings dialog pinned to the top of the dual-map street-view screen, with no dimming,
 * where the user picks a distance unit (metric, imperial, yards), a date order and a 12- or
 * 24-hour clock. onAttach keeps the host activity. onCreateDialog builds the window, finds and
 * wires the views, and starts two timers. onResume subscribes to the host's task LiveData and
 * marks the stored choices through setDefaults. Each click saves through the activity's
 * ConfigSettings, may schedule a task on the host, and broadcasts SHOW_AD. onDismiss stops the
 * timers and restores the host's settings image and layout that the constructor passed in.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.common.Enums.LiveDataMsg;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The fragment is its own click listener, so all option views share one onClick that branches on
 * view id.
 */
public class SettingsDualMapFrg extends DialogFragment implements OnClickListener {
    /**
     * These are the unit buttons. tabAnim casts each button's parent to a LinearLayout whose
     * background is a TransitionDrawable, so the layout file must keep that structure.
     */
    private Button imperialLyt;
    private Button metricLyt;
    private Button yardLyt;
    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * It is registered in onResume with the activity as lifecycle owner, so it stays subscribed
     * until the activity is destroyed rather than when this dialog closes.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(final TaskInfo info) {
            try {
                // no message is acted on here
                LiveDataMsg responseData = info.liveDataMsg;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };
    private LinearLayout dateMonthDayLyt;
    private LinearLayout dateDayMonthLyt;
    private LinearLayout time24HourLyt;
    private LinearLayout time12HourLyt;
    private ImageView dateMonthDayChecked;
    private ImageView dateDayMonthChecked;
    private ImageView time24HourChecked;
    private ImageView time12HourChecked;
    private TextView dateMonthDayTxt;
    private TextView dateDayMonthTxt;
    private TextView time24HourTxt;
    private TextView time12HourTxt;
    private Dialog dialog;
    /**
     * This is the button currently shown as the selected unit tab, and only tabAnim assigns it. It
     * is reset to null in onCreateDialog, so the first selectTab always animates.
     */
    private Button fromTab;
    private StreetViewMainActivity context;
    /**
     * Hides the host's settings layout 500 ms after the dialog is built. onDismiss cancels this
     * and makes the layout visible again.
     */
    Handler settingsLytHandler = new Handler();
    Runnable settingsLytRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // settingsLyt is null when the system has re-created the fragment through the
                // no-argument constructor.
                if (settingsLyt != null)
                    settingsLyt.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };
    private ImageView settingsImg;
    private LinearLayout settingsLyt;
    private LinearLayout settingsDlgLyt;
    private LinearLayout removeAdsLyt;
    private LinearLayout tellFriendLyt;
    private Handler timeHandler = new Handler();
    /**
     * Refreshes the four sample date and time labels once a second so each format shows the
     * current moment. It reposts itself only after a successful update, so one exception stops the
     * ticking.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Items 0 and 1 of getDayInfo and items 2 and 3 of getTimeInfo feed the four
                // labels, and each array is fetched again for every label.
                dateMonthDayTxt.setText(context.methods.getDayInfo()[0]);
                dateDayMonthTxt.setText(context.methods.getDayInfo()[1]);
                time24HourTxt.setText(context.methods.getTimeInfo()[2]);
                time12HourTxt.setText(context.methods.getTimeInfo()[3]);
                timeHandler.postDelayed(this, 1000);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    /**
     * Used by the system when it re-creates the fragment; the host views are then not known.
     */
    public SettingsDualMapFrg() {
    }

    /**
     * The fragment keeps these views, so the host uses this constructor to pass them in.
     */
    public SettingsDualMapFrg(LinearLayout settingsLayout, ImageView settingsImage) {
        this.settingsLyt = settingsLayout;
        this.settingsImg = settingsImage;
    }

    /**
     * Disables the target button for 600 ms to absorb repeated taps. It animates only when the
     * target differs from the current tab; for example, tapping metric while metric is selected
     * leaves the backgrounds unchanged.
     */
    private void selectTab(final Button fromTab, final Button toTab) {
        synchronized (toTab) {
            try {
                toTab.setEnabled(false);
                if (fromTab == null || toTab.getId() != fromTab.getId()) {
                    tabAnim(toTab);
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                // The re-enable is posted from finally, so the button comes back even if the
                // animation throws.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toTab.setEnabled(true);
                    }
                }, 600);
            }
        }
    }

    /**
     * Marks the stored choices. The unit is checked against metric, then imperial, and anything
     * else falls to yards. For date and time, only the month-day and 24-hour resources count as a
     * match, and any other stored value checks the other option.
     */
    private void setDefaults() {
        try {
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
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Runs the new tab's parent background forward over 300 ms and snaps the previous tab's parent
     * back at once with a zero-length reverse, then records the new tab in fromTab. If a cast
     * throws, fromTab keeps its old value.
     */
    private void tabAnim(View view) {
        try {
            TransitionDrawable transition = (TransitionDrawable) ((LinearLayout) view.getParent()).getBackground();
            transition.startTransition(300);
            if (fromTab != null) {
                TransitionDrawable transitionReverse = (TransitionDrawable) ((LinearLayout) fromTab.getParent()).getBackground();
                transitionReverse.reverseTransition(0);
            }
            fromTab = (Button) view;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // This cast ties the fragment to StreetViewMainActivity. Any other host throws here;
            // the exception is recorded and context stays null.
            this.context = (StreetViewMainActivity) context;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.settingsDualMapMetricLyt:
                    selectTab(fromTab, metricLyt);
                    context.configSettings.setUnit(context.getResources().getString(R.string.metric));
                    context.scheduleTask(LiveDataMsg.UpdateUnits, null);
                    break;
                case R.id.settingsDualMapImperialLyt:
                    selectTab(fromTab, imperialLyt);
                    context.configSettings.setUnit(context.getResources().getString(R.string.imperial));
                    context.scheduleTask(LiveDataMsg.UpdateUnits, null);
                    break;
                case R.id.settingsDualMapYardsLyt:
                    selectTab(fromTab, yardLyt);
                    context.configSettings.setUnit(context.getResources().getString(R.string.yard));
                    context.scheduleTask(LiveDataMsg.UpdateUnits, null);
                    break;
                case R.id.settingsDualMapSettingsLyt:
                    // The dialog's own settings layout acts as the close target.
                    dialog.dismiss();
                    break;
                case R.id.settingsDualMapDateMonthDayLyt:
                    dateMonthDayChecked.setVisibility(View.VISIBLE);
                    dateDayMonthChecked.setVisibility(View.INVISIBLE);
                    context.configSettings.setDateFormat(context.getResources().getString(R.string.monthDayDate));
                    break;
                case R.id.settingsDualMapDateDayMonthLyt:
                    dateMonthDayChecked.setVisibility(View.INVISIBLE);
                    dateDayMonthChecked.setVisibility(View.VISIBLE);
                    context.configSettings.setDateFormat(context.getResources().getString(R.string.dayMonthDate));
                    break;
                case R.id.settingsDualMapTime24HourLyt:
                    time24HourChecked.setVisibility(View.VISIBLE);
                    time12HourChecked.setVisibility(View.INVISIBLE);
                    context.configSettings.setTimeFormat(context.getResources().getString(R.string.hour24Time));
                    break;
                case R.id.settingsDualMapTime12HourLyt:
                    time24HourChecked.setVisibility(View.INVISIBLE);
                    time12HourChecked.setVisibility(View.VISIBLE);
                    context.configSettings.setTimeFormat(context.getResources().getString(R.string.hour12Time));
                    break;
                case R.id.settingsDualMapTellFriendLyt:
                    context.scheduleTask(LiveDataMsg.TellFriend, null);
                    break;
                case R.id.settingsDualMapRemoveAdsLyt:
                    context.scheduleTask(LiveDataMsg.ShowProgress, null);
                    context.scheduleTask(LiveDataMsg.RemoveAds, null);
                    break;
            }
            // Sent after every click that does not throw, including the close click.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // Posted from finally so the view is re-enabled even when a branch throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built from the activity kept in onAttach. It has no title, a transparent background and
        // no dimming, spans the full width at its content height, and sits at the top of the
        // screen.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.sv_fragment_settings_dual_map);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(params);
        // Cleared because this dialog has fresh views. A button left over from an earlier dialog
        // would otherwise have its parent background reversed by the first tabAnim.
        fromTab = null;
        try {
            removeAdsLyt = (LinearLayout) dialog.findViewById(R.id.settingsDualMapRemoveAdsLyt);
            removeAdsLyt.setOnClickListener(this);
            // Hidden once getAppPurchase reports a purchase, so the remove-ads row is no longer
            // shown.
            if (context.configSettings.getAppPurchase()) {
                removeAdsLyt.setVisibility(View.GONE);
            }
            settingsDlgLyt = (LinearLayout) dialog.findViewById(R.id.settingsDualMapSettingsLyt);
            metricLyt = (Button) dialog.findViewById(R.id.settingsDualMapMetricLyt);
            imperialLyt = (Button) dialog.findViewById(R.id.settingsDualMapImperialLyt);
            yardLyt = (Button) dialog.findViewById(R.id.settingsDualMapYardsLyt);
            dateMonthDayLyt = (LinearLayout) dialog.findViewById(R.id.settingsDualMapDateMonthDayLyt);
            dateDayMonthLyt = (LinearLayout) dialog.findViewById(R.id.settingsDualMapDateDayMonthLyt);
            time24HourLyt = (LinearLayout) dialog.findViewById(R.id.settingsDualMapTime24HourLyt);
            time12HourLyt = (LinearLayout) dialog.findViewById(R.id.settingsDualMapTime12HourLyt);
            dateMonthDayTxt = (TextView) dialog.findViewById(R.id.settingsDualMapDateMonthDayTxt);
            dateDayMonthTxt = (TextView) dialog.findViewById(R.id.settingsDualMapDateDayMonthTxt);
            time24HourTxt = (TextView) dialog.findViewById(R.id.settingsDualMapTime24HourTxt);
            time12HourTxt = (TextView) dialog.findViewById(R.id.settingsDualMapTime12HourTxt);
            dateMonthDayChecked = (ImageView) dialog.findViewById(R.id.settingsDualMapDateMonthDayChecked);
            dateDayMonthChecked = (ImageView) dialog.findViewById(R.id.settingsDualMapDateDayMonthChecked);
            time24HourChecked = (ImageView) dialog.findViewById(R.id.settingsDualMapTime24HourChecked);
            time12HourChecked = (ImageView) dialog.findViewById(R.id.settingsDualMapTime12HourChecked);
            tellFriendLyt = (LinearLayout) dialog.findViewById(R.id.settingsDualMapTellFriendLyt);

            settingsDlgLyt.setOnClickListener(this);
            metricLyt.setOnClickListener(this);
            imperialLyt.setOnClickListener(this);
            yardLyt.setOnClickListener(this);
            dateMonthDayLyt.setOnClickListener(this);
            dateDayMonthLyt.setOnClickListener(this);
            time24HourLyt.setOnClickListener(this);
            time12HourLyt.setOnClickListener(this);
            tellFriendLyt.setOnClickListener(this);

            // Updates the labels at once and then every second, and hides the host's settings
            // layout half a second later. onDismiss stops both.
            timeHandler.post(timeRunnable);
            settingsLytHandler.postDelayed(settingsLytRunnable, 500);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
            settingsLytHandler.removeCallbacks(settingsLytRunnable);
            timeHandler.removeCallbacks(timeRunnable);
            if (settingsImg != null)
                settingsImg.setSelected(false);
            if (settingsLyt != null)
                settingsLyt.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The null check subscribes only once per fragment instance, so repeated resumes do
            // not add the observer again. setDefaults still runs on every resume to re-sync the
            // marks from storage.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }
            setDefaults();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

}
