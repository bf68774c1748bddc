package com.dordevex.smarttools.nova.waypointes.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.common.Enums;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Settings tab: each choice is saved at once, and the parts that show it are told through the
 * activity's task messages. Pin colour and coordinate format are stored as their button's index.
 */
public class SettingsFrg extends Fragment implements View.OnClickListener {

    /**
     * Each index is the stored pointer type: 0 yellow, 1 green, 2 red, 3 blue. Reordering changes
     * what saved values mean.
     */
    private static final int[] PIN_IDS = {R.id.settingsPinYellow, R.id.settingsPinGreen,
            R.id.settingsPinRed, R.id.settingsPinBlue};
    /**
     * Each index, 0 to 6, is the stored coordinate format.
     */
    private static final int[] FORMAT_IDS = {R.id.settingsFormat0, R.id.settingsFormat1, R.id.settingsFormat2,
            R.id.settingsFormat3, R.id.settingsFormat4, R.id.settingsFormat5, R.id.settingsFormat6};
    /**
     * These buttons only need the click listener; their state is set one by one below.
     */
    private static final int[] OTHER_IDS = {R.id.settingsMetric, R.id.settingsImperial, R.id.settingsMagneticNorth,
            R.id.settingsTrueNorth, R.id.settingsMonthDay, R.id.settingsDayMonth, R.id.settings24Hour,
            R.id.settings12Hour, R.id.settingsScreenCBox};

    private WayPointsMainActivity context;
    private View rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // Works only inside WayPointsMainActivity. Another host leaves context null, and the
            // later failures are caught and recorded.
            this.context = (WayPointsMainActivity) context;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so the saved choices are applied only when it is
        // first created.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.wp_fragment_settings, container, false);
                for (int[] ids : new int[][]{PIN_IDS, FORMAT_IDS, OTHER_IDS}) {
                    for (int id : ids) {
                        rootView.findViewById(id).setOnClickListener(this);
                    }
                }
                // Any unit other than metric is shown as imperial. The same rule holds below for
                // true north, month-day order and 24-hour time.
                check(context.configSettings.getUnit().equals(getString(R.string.metric))
                        ? R.id.settingsMetric : R.id.settingsImperial);
                check(context.configSettings.getNorth().equals(getString(R.string.trueNorth))
                        ? R.id.settingsTrueNorth : R.id.settingsMagneticNorth);
                check(context.configSettings.getDateFormat().equals(getString(R.string.monthDayDate))
                        ? R.id.settingsMonthDay : R.id.settingsDayMonth);
                check(context.configSettings.getTimeFormat().equals(getString(R.string.hour24Time))
                        ? R.id.settings24Hour : R.id.settings12Hour);
                ((CheckBox) rootView.findViewById(R.id.settingsScreenCBox)).setChecked(context.configSettings.getScreen());
                int pin = context.configSettings.getPointerType();
                // An out-of-range pin type is shown as blue; for example, 7 checks the last
                // button.
                check(PIN_IDS[pin >= 0 && pin < 3 ? pin : 3]);
                int format = context.configSettings.getCoordinateFormat();
                // An out-of-range format leaves every format button unchecked.
                if (format >= 0 && format < FORMAT_IDS.length) {
                    check(FORMAT_IDS[format]);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return rootView;
    }

    private void check(int id) {
        ((CompoundButton) rootView.findViewById(id)).setChecked(true);
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id)
                return i;
        }
        // -1 when the id is not in the array.
        return -1;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.settingsMetric:
                case R.id.settingsImperial:
                    context.configSettings.setUnit(getString(view.getId() == R.id.settingsMetric ? R.string.metric : R.string.imperial));
                    context.scheduleTask(Enums.LiveDataMsg.UpdateUnits, null);
                    break;
                case R.id.settingsMagneticNorth:
                case R.id.settingsTrueNorth:
                    // NavigateFrg reads the north setting on each compass reading, so no message is needed.
                    context.configSettings.setNorth(getString(view.getId() == R.id.settingsTrueNorth ? R.string.trueNorth : R.string.magneticNorth));
                    break;
                case R.id.settingsMonthDay:
                case R.id.settingsDayMonth:
                    context.configSettings.setDateFormat(getString(view.getId() == R.id.settingsMonthDay ? R.string.monthDayDate : R.string.dayMonthDate));
                    break;
                case R.id.settings24Hour:
                case R.id.settings12Hour:
                    context.configSettings.setTimeFormat(getString(view.getId() == R.id.settings24Hour ? R.string.hour24Time : R.string.hour12Time));
                    break;
                case R.id.settingsScreenCBox:
                    // The box has already toggled when onClick runs, so isChecked is the new
                    // choice.
                    context.configSettings.setScreen(((CheckBox) view).isChecked());
                    context.scheduleTask(Enums.LiveDataMsg.UpdateScreenTimeOut, null);
                    break;
                default:
                    // Pin and format buttons are found by their place in the arrays; an id in
                    // neither array is ignored.
                    int pin = indexOf(PIN_IDS, view.getId());
                    int format = indexOf(FORMAT_IDS, view.getId());
                    if (pin >= 0) {
                        context.configSettings.setPointerType(pin);
                        context.scheduleTask(Enums.LiveDataMsg.UpdatePinColor, null);
                    } else if (format >= 0) {
                        context.configSettings.setCoordinateFormat(format);
                        context.scheduleTask(Enums.LiveDataMsg.UpdateLocationFormat, null);
                    }
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
