/*
 * Shows a barometer settings screen that lets the user pick a pressure unit, a metric or imperial
 * length unit and a screen option, and calibrate the pressure reading with a horizontal drag
 * control. Pressure sensor events store a copy of the latest reading, and location updates store
 * the latest positive altitude; together they produce the measured, sea-level and roller-centre
 * pressure texts. Every pressure is worked in inHg with a user offset, diff, added, then converted
 * to the chosen unit and cut to one decimal. Tapping OK freezes sensor updates so that drags and
 * location updates alone move the values, and Reset undoes the offset. Setting changes are written
 * to the activity's configSettings and announced through its scheduleTask, and this fragment also
 * reacts to UpdatePressureUnit messages seen on the activity's LiveData.
 */
package com.dordevex.smarttools.nova.barometer.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.dordevex.smarttools.nova.streetview.LocationProvider;
import com.dordevex.smarttools.nova.barometer.model.Enums;
import com.dordevex.smarttools.nova.barometer.model.TaskInfo;
import com.dordevex.smarttools.nova.compass.utils.RollerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Serves as its own click listener for every control on the screen and as the pressure sensor
 * listener, which is registered in onResume and removed in onPause and onStop.
 */
public class SettingsFrg extends Fragment implements View.OnClickListener, SensorEventListener {
    /**
     * The host activity, cast in onAttach; each setting read or write and each scheduled message
     * goes through it, so it must be set before any other method runs.
     */
    private LiActivity context;
    private View rootView;
    private LinearLayout backLyt, removeAds;
    private TextView hPa, kPa, mmHg, bar, mBar, psi, inHg;
    private CheckBox screenCBox;
    private Button metricBtn, imperialBtn;
    private LiveData<TaskInfo> taskInfoChanged;
    private LinearLayout waitLyt, sensorInfoLyt;
    /**
     * X position of the last touch event on the roller; each move is measured from it and then it
     * is moved to the new position.
     */
    private float startX;
    /**
     * Calibration offset in inHg added to every displayed pressure; drags change it by pixels /
     * 100 and reset sets it back to 0.
     */
    private float diff;
    private LocationProvider locationProvider;
    /**
     * Pressure in inHg shown at the roller centre; setLocalPressure sets it to the reading plus
     * diff, and each drag moves it by the same amount as diff.
     */
    private double scalePressure;
    private SensorManager sensorManager;
    private Location savedLocation;
    /**
     * isLocalPressureSaved is set by OK and stops sensor readings from being stored;
     * updateLocalPressure lets the next sea-level update fill in the roller centre once, and reset
     * raises it again.
     */
    private boolean isLocalPressureSaved = false, updateLocalPressure = true;
    /**
     * Copy of the latest non-zero pressure event values, with hPa at index 0; it stays null until
     * the first reading, and every pressure text needs it.
     */
    private float[] savedSensorValues;
    private RollerView rollerView;
    private TextView mslPressureTxt, measuredPressure, rollerCenterPressure;
    private Button resetBtn, okBtn;
    private TextView refAltitude;
    /**
     * Index of the pressure unit: 0 hPa, 1 kPa, 2 mmHg, 3 bar, 4 mBar, 5 psi, and any other value
     * inHg (the inHg button passes 6).
     */
    private int pressureUnit;

    /**
     * Handles LiveData messages posted through the activity; any exception is sent to Crashlytics,
     * so a bad message doesn't stop later ones.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try
            {
                switch (taskInfo.liveDataMsg)
                {
                    case UpdatePressureUnit:
                        // The tag "nav_settings" comes from setPressureUnit in this fragment,
                        // which has already set the highlight, so only a unit change from another
                        // source is read back from configSettings here.
                        if (taskInfo.data instanceof String && !((String) taskInfo.data).equals("nav_settings"))
                        {
                            int pUnit = context.configSettings.getPressureUnit();
                            updatePressureUnit(pUnit, pressureUnit);
                        }
                        // All three texts are refreshed only when a reading exists. They all read
                        // savedSensorValues.
                        if (savedSensorValues != null)
                        {
                            setSensorMeasuredPressure();
                            setMslPressure();
                            setLocalPressure();
                        }
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };
    /**
     * Builds the listener that shows the reference altitude and keeps the location used for
     * sea-level pressure.
     */
    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        return new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location loc) {
                try
                {
                    double altitude = loc.getAltitude();
                    // A non-positive altitude is dropped before savedLocation is set, so the
                    // sea-level formula only ever uses a positive altitude from an earlier fix.
                    if (altitude <= 0)
                        return;
                    savedLocation = loc;
                    String altitudeStr = "", unit = "";
                    if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric)))
                    {
                        altitudeStr = String.valueOf((int) altitude);
                        unit = "m";
                    }
                    else
                    {
                        // Meters become whole feet, cut and not rounded; for example 100 m gives
                        // (int) 328.084 = 328, shown as "328 f".
                        altitudeStr = String.valueOf((int) (altitude * 3.28084));
                        unit = "f";
                    }

                    refAltitude.setText(altitudeStr + " " + unit);
                    // While the calibration is saved, sensor events are ignored, so the new
                    // altitude is only applied to sea-level pressure here; otherwise the next
                    // sensor event does it.
                    if (isLocalPressureSaved)
                    {
                        setMslPressure();
                    }
                }
                catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
    }
    /**
     * Looks up the roller once and attaches the drag handler; onResume calls it only on its first
     * run.
     */
    private void initRoller() {
        try
        {
            if (rollerView == null)
            {
                rollerView = rootView.findViewById(R.id.settingsRollerView);
                rollerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try
                        {
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                                startX = event.getX();
                            }
                            else if (event.getAction() == MotionEvent.ACTION_MOVE)
                            {
                                // Positive when the finger moves left, for example from x 300 to
                                // 250 gives 50; startX is moved on at once, so each move is
                                // measured from the last event.
                                float sub = startX - event.getX();
                                startX = event.getX();
                                float temp = sub;
                                temp = -temp;
                                // A move shorter than one pixel returns false and leaves the
                                // pressure and the roller unchanged.
                                if (Math.abs(temp) < 1)
                                    return false;
                                // The pressure changes by sub / 100 inHg while the roller gets the
                                // opposite sign; with sub = 50, diff grows by 0.5 inHg (about 16.9
                                // hPa) and the roller steps -50.
                                updateScalePressure(sub);
                                rollerView.setStep(temp);
                                rollerView.invalidate();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Returns true for down and for moves of a pixel or more, so the roller
                        // keeps getting the rest of the gesture.
                        return true;
                    }
                });
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Runs from the Reset button and undoes the drag calibration and the saved state.
     */
    private void reset() {
        try
        {
            // Each drag adds sub / 100 to diff and gives the roller a step of -sub, so diff * 100
            // is the opposite of all steps since the last reset and moves the roller back.
            rollerView.setStep(diff * 100);
            rollerView.invalidate();
            diff = 0;
            // The next sea-level update will refill the roller centre from the reading with diff
            // now 0, and clearing the saved flag lets sensor events be stored again.
            updateLocalPressure = true;
            isLocalPressureSaved = false;
            context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Reset");
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Runs from the OK button: freezes the current reading by stopping sensor storage and redraws
     * the measured pressure with the current diff.
     */
    private void saveLocalPressure() {
        try
        {
            isLocalPressureSaved = true;
            setSensorMeasuredPressure();
            context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Saved");
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Shows the reading plus diff at the roller centre and resets scalePressure to it, so later
     * drags start from this value; it needs savedSensorValues, and a null array is caught below.
     */
    private void setLocalPressure() {
        try
        {
            double inHg = savedSensorValues[0];
            // hPa to inHg
            inHg *= 0.02953;
            float m = (float) inHg + diff;
            // The same float inHg value is shown here and moved by updateScalePressure, so the two
            // stay in the same unit.
            scalePressure = m;
            String str = "";
            String unit = "";
            // Each branch multiplies inHg by the size of the target unit; for example 1013.25 hPa
            // × 0.02953 = 29.921 inHg, and × 33.8639 gives about 1013.25 hPa again.
            if (pressureUnit == 0)
            {
                str = String.valueOf(m * 33.8639);
                unit = "hPa";
            }
            else if (pressureUnit == 1)
            {
                str = String.valueOf(m * 3.38639);
                unit = "kPa";
            }
            else if (pressureUnit == 2)
            {
                str = String.valueOf(m * 25.4);
                unit = "mmHg";
            }
            else if (pressureUnit == 3)
            {
                str = String.valueOf(m * 0.0338639);
                unit = "bar";
            }
            else if (pressureUnit == 4)
            {
                str = String.valueOf(m * 33.8639);
                unit = "mBar";
            }
            else if (pressureUnit == 5)
            {
                str = String.valueOf(m * 0.491154);
                unit = "psi";
            }
            else
            {
                str = String.valueOf(m);
                unit = "inHg";
            }
            // Keeps one digit after the point and cuts instead of rounding, so "1013.251" becomes
            // "1013.2".
            if (str.contains("."))
            {
                int index = str.indexOf(".");
                str = str.substring(0, index + 1 + 1);
            }
            rollerCenterPressure.setText(str + " " + unit);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Works out sea-level pressure from the reading, the altitude and diff, and on the first call
     * after start or reset it also fills the roller centre.
     */
    private void setMslPressure() {
        try
        {
            // Both a sensor reading and a location with positive altitude must exist; until then
            // the wait layout stays as it was.
            if (savedSensorValues == null || savedLocation == null)
                return;
            // The first full set of data hides the wait layout and shows the sensor details; the
            // checks avoid setting a visibility that is already in place.
            if (waitLyt.getVisibility() != View.INVISIBLE)
                waitLyt.setVisibility(View.INVISIBLE);
            if (sensorInfoLyt.getVisibility() != View.VISIBLE)
                sensorInfoLyt.setVisibility(View.VISIBLE);

            double altitude = savedLocation.getAltitude();
            double inHg = savedSensorValues[0];
            inHg = (float) (inHg * 0.02953);
            // altitude correction: 1 mmHg per 12 m, converted to inHg
            double a = (altitude / 12) * 0.0393701;
            // For example 1013.25 hPa = 29.92 inHg at 120 m: 120 / 12 × 0.0393701 = 0.394 inHg is
            // added, giving 30.315 inHg, about 1026.5 hPa after the cut to one decimal.
            double mslPress = inHg + a;
            // The calibration offset is added after the altitude correction, so a drag moves
            // sea-level pressure by the same inHg as the other texts.
            mslPress += diff;

            double value = 0;
            String unit = "";
            double y = 0;
            if (pressureUnit == 0)
            {
                y = mslPress * 33.8639;
                value = y;
                unit = "hPa";
            }
            else if (pressureUnit == 1)
            {
                y = mslPress * 3.38639;
                value = y;
                unit = "kPa";
            }
            else if (pressureUnit == 2)
            {
                y = mslPress * 25.4;
                value = y;
                unit = "mmHg";
            }
            else if (pressureUnit == 3)
            {
                y = mslPress * 0.0338639;
                value = y;
                unit = "bar";
            }
            else if (pressureUnit == 4)
            {
                y = mslPress * 33.8639;
                value = y;
                unit = "mBar";
            }
            else if (pressureUnit == 5)
            {
                y = mslPress * 0.491154;
                value = y;
                unit = "psi";
            }
            else
            {
                y = mslPress;
                value = y;
                unit = "inHg";
            }

            String str = String.valueOf(value);
            if (str.contains("."))
            {
                int index = str.indexOf(".");
                str = str.substring(0, index + 1 + 1);
            }
            mslPressureTxt.setText(str + " " + unit);
            // The flag is cleared before the call so the roller centre is set only once; after
            // that it follows drags, not new readings.
            if (updateLocalPressure)
            {
                updateLocalPressure = false;
                setLocalPressure();
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Saves the unit chosen by a tap, posts an UpdatePressureUnit message tagged "nav_settings",
     * then moves the highlight from the old unit to the new one.
     */
    private void setPressureUnit(int unit) {
        try
        {
            context.configSettings.setPressureUnit(unit);
            context.scheduleTask(Enums.LiveDataMsg.UpdatePressureUnit, "nav_settings");
            updatePressureUnit(unit, pressureUnit);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Flips the stored screen setting, using the stored value rather than the checkbox state,
     * makes the checkbox match and posts UpdateScreenStatus.
     */
    private void setScreen() {
        try
        {

            if (context.configSettings.getScreen())
            {
                screenCBox.setChecked(false);
                context.configSettings.setScreen(false);
            }
            else
            {
                screenCBox.setChecked(true);
                context.configSettings.setScreen(true);
            }

            context.scheduleTask(Enums.LiveDataMsg.UpdateScreenStatus, null);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Shows the sensor reading plus diff in the chosen unit; the altitude correction is not
     * included, so this text differs from sea-level pressure by that correction.
     */
    private void setSensorMeasuredPressure() {
        try
        {
            float value = savedSensorValues[0];
            double pressureInHg = value;
            pressureInHg *= 0.02953;
            // The reading is changed to inHg and cast to float before diff is added, the same way
            // as setLocalPressure.
            float m = (float) pressureInHg + diff;
            String str = "";
            String unit = "";
            if (pressureUnit == 0)
            {
                str = String.valueOf(m * 33.8639);
                unit = "hPa";
            }
            else if (pressureUnit == 1)
            {
                str = String.valueOf(m * 3.38639);
                unit = "kPa";
            }
            else if (pressureUnit == 2)
            {
                str = String.valueOf(m * 25.4);
                unit = "mmHg";
            }
            else if (pressureUnit == 3)
            {
                str = String.valueOf(m * 0.0338639);
                unit = "bar";
            }
            else if (pressureUnit == 4)
            {
                str = String.valueOf(m * 33.8639);
                unit = "mBar";
            }
            else if (pressureUnit == 5)
            {
                str = String.valueOf(m * 0.491154);
                unit = "psi";
            }
            else
            {
                str = String.valueOf(m);
                unit = "inHg";
            }
            if (str.contains("."))
            {
                int index = str.indexOf(".");
                str = str.substring(0, index + 1 + 1);
            }
            measuredPressure.setText(str + " " + unit);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Copies the stored settings onto the views on the first resume: it highlights the saved
     * pressure unit, sets the checkbox and colours the metric and imperial buttons.
     */
    private void setSettings() {
        try
        {
            pressureUnit = context.configSettings.getPressureUnit();
            if (pressureUnit == 0)
            {
                hPa.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (pressureUnit == 1)
            {
                kPa.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (pressureUnit == 2)
            {
                mmHg.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (pressureUnit == 3)
            {
                bar.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (pressureUnit == 4)
            {
                mBar.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (pressureUnit == 5)
            {
                psi.setTextColor(context.getResources().getColor(R.color.white));
            }
            else
            {
                inHg.setTextColor(context.getResources().getColor(R.color.white));
            }

            // The checkbox is set from the stored value and not from the view, so setScreen and
            // this screen start out in agreement.
            boolean isScreen = context.configSettings.getScreen();

            if (isScreen)
                screenCBox.setChecked(true);
            else
                screenCBox.setChecked(false);

            String unit = context.configSettings.getUnit();
            if (unit.equals(context.getResources().getString(R.string.metric)))
            {
                metricBtn.setTextColor(context.getResources().getColor(R.color.white));
                imperialBtn.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            else
            {
                metricBtn.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
                imperialBtn.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Highlights the chosen length button, saves the unit, posts UpdateUnits and redraws the
     * pressures; the altitude text only changes on the next location update.
     */
    private void setUnit(String unit) {
        try
        {
            if (unit.equals(context.getResources().getString(R.string.metric)))
            {
                metricBtn.setTextColor(context.getResources().getColor(R.color.white));
                imperialBtn.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            else
            {
                metricBtn.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
                imperialBtn.setTextColor(context.getResources().getColor(R.color.white));
            }
            context.configSettings.setUnit(unit);
            context.scheduleTask(Enums.LiveDataMsg.UpdateUnits, null);
            // The pressure texts are redrawn only once a reading exists, since both methods index
            // savedSensorValues.
            if (savedSensorValues != null)
            {
                setSensorMeasuredPressure();
                setMslPressure();
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Dims the label of oldUnit, highlights unitSelect, then makes unitSelect the current unit in
     * memory and in configSettings.
     */
    private void updatePressureUnit(int unitSelect, int oldUnit) {
        try
        {
            if (oldUnit == 0)
            {
                hPa.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            else if (oldUnit == 1)
            {
                kPa.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            else if (oldUnit == 2)
            {
                mmHg.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            else if (oldUnit == 3)
            {
                bar.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            else if (oldUnit == 4)
            {
                mBar.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            else if (oldUnit == 5)
            {
                psi.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }
            else
            {
                inHg.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }

            if (unitSelect == 0)
            {
                hPa.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (unitSelect == 1)
            {
                kPa.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (unitSelect == 2)
            {
                mmHg.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (unitSelect == 3)
            {
                bar.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (unitSelect == 4)
            {
                mBar.setTextColor(context.getResources().getColor(R.color.white));
            }
            else if (unitSelect == 5)
            {
                psi.setTextColor(context.getResources().getColor(R.color.white));
            }
            else
            {
                inHg.setTextColor(context.getResources().getColor(R.color.white));
            }

            // pressureUnit changes only after both labels are recoloured, because callers pass the
            // current field as oldUnit.
            pressureUnit = unitSelect;
            context.configSettings.setPressureUnit(unitSelect);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Applies one drag step: value / 100 inHg is added both to the roller centre pressure and to
     * diff, so both move together.
     */
    private void updateScalePressure(float value) {
        try
        {
            double m = scalePressure;
            // For example value = -20, a drag of 20 pixels to the right, lowers both by 0.2 inHg,
            // about 6.8 hPa.
            m += value / 100;
            scalePressure = m;
            diff += value / 100;
            String unit = "";
            String str = "";
            if (pressureUnit == 0)
            {
                str = String.valueOf(m * 33.8639);
                unit = "hPa";
            }
            else if (pressureUnit == 1)
            {
                str = String.valueOf(m * 3.38639);
                unit = "kPa";
            }
            else if (pressureUnit == 2)
            {
                str = String.valueOf(m * 25.4);
                unit = "mmHg";
            }
            else if (pressureUnit == 3)
            {
                str = String.valueOf(m * 0.0338639);
                unit = "bar";
            }
            else if (pressureUnit == 4)
            {
                str = String.valueOf(m * 33.8639);
                unit = "mBar";
            }
            else if (pressureUnit == 5)
            {
                str = String.valueOf(m * 0.491154);
                unit = "psi";
            }
            else
            {
                str = String.valueOf(m);
                unit = "inHg";
            }
            if (str.contains("."))
            {
                int index = str.indexOf(".");
                str = str.substring(0, index + 1 + 1);
            }
            rollerCenterPressure.setText(str + " " + unit);
            // Once OK has been tapped, sensor events no longer redraw sea-level pressure, so the
            // drag redraws it here.
            if (isLocalPressureSaved)
            {
                setMslPressure();
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Keeps the host as LiActivity; the cast throws ClassCastException if the fragment is attached
     * to any other activity.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = (LiActivity) activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // The tapped view is disabled until the delayed task in finally enables it again, so
            // repeated taps within 200 ms are ignored.
            view.setEnabled(false);

            switch (view.getId())
            {
                case R.id.settingsBackLyt:
                    context.onBackPressed();
                    break;
                case R.id.settingsHpa:
                    setPressureUnit(0);
                    break;
                case R.id.settingsKpa:
                    setPressureUnit(1);
                    break;
                case R.id.settingsMmHg:
                    setPressureUnit(2);
                    break;
                case R.id.settingsBar:
                    setPressureUnit(3);
                    break;
                case R.id.settingsMBar:
                    setPressureUnit(4);
                    break;
                case R.id.settingsPsi:
                    setPressureUnit(5);
                    break;
                case R.id.settingsInHg:
                    setPressureUnit(6);
                    break;
                case R.id.settingsScreenCBox:
                    setScreen();
                    break;
                case R.id.settingsMetricBtn:
                    setUnit(context.getResources().getString(R.string.metric));
                    break;
                case R.id.settingsImperialBtn:
                    setUnit(context.getResources().getString(R.string.imperial));
                    break;
                case R.id.settingsResetBtn:
                    reset();
                    break;
                case R.id.settingsOkBtn:
                    saveLocalPressure();
                    break;
                case R.id.settingsRemoveAds:
                    context.scheduleTask(Enums.LiveDataMsg.ShowProgress, null);
                    context.scheduleTask(Enums.LiveDataMsg.RemoveAds, null);
                    break;
            }

            // A SHOW_AD local broadcast is sent after each handled tap that doesn't throw,
            // whatever control was tapped.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Runs in finally so the view is enabled again even when the action throws; Handler()
            // binds to the looper of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated and wired only once and reused when the fragment view is
        // created again, so listeners are not attached twice.
        if (rootView == null)
        {
            try
            {
                rootView = inflater.inflate(R.layout.li_fragment_settings, container, false);
                backLyt = rootView.findViewById(R.id.settingsBackLyt);
                backLyt.setOnClickListener(this);
                removeAds = rootView.findViewById(R.id.settingsRemoveAds);
                removeAds.setOnClickListener(this);
                // The remove-ads row is hidden once configSettings reports a purchase.
                if (context.configSettings.getAppPurchase())
                    removeAds.setVisibility(View.GONE);

                hPa = rootView.findViewById(R.id.settingsHpa);
                kPa = rootView.findViewById(R.id.settingsKpa);
                mmHg = rootView.findViewById(R.id.settingsMmHg);
                bar = rootView.findViewById(R.id.settingsBar);
                mBar = rootView.findViewById(R.id.settingsMBar);
                psi = rootView.findViewById(R.id.settingsPsi);
                inHg = rootView.findViewById(R.id.settingsInHg);
                screenCBox = rootView.findViewById(R.id.settingsScreenCBox);
                metricBtn = rootView.findViewById(R.id.settingsMetricBtn);
                imperialBtn = rootView.findViewById(R.id.settingsImperialBtn);

                hPa.setOnClickListener(this);
                kPa.setOnClickListener(this);
                mmHg.setOnClickListener(this);
                bar.setOnClickListener(this);
                mBar.setOnClickListener(this);
                psi.setOnClickListener(this);
                inHg.setOnClickListener(this);
                screenCBox.setOnClickListener(this);
                metricBtn.setOnClickListener(this);
                imperialBtn.setOnClickListener(this);

                waitLyt = rootView.findViewById(R.id.barometerWaitLyt);
                sensorInfoLyt = rootView.findViewById(R.id.barometerSensorInfoLyt);
                refAltitude = rootView.findViewById(R.id.settingsRefAltitude);
                mslPressureTxt = rootView.findViewById(R.id.settingsMSLPressure);
                measuredPressure = rootView.findViewById(R.id.settingsMeasuredPressure);
                rollerCenterPressure = rootView.findViewById(R.id.settingsRollerPressure);
                resetBtn = rootView.findViewById(R.id.settingsResetBtn);
                resetBtn.setOnClickListener(this);
                okBtn = rootView.findViewById(R.id.settingsOkBtn);
                okBtn.setOnClickListener(this);

                // Devices without a barometer get a message dialog, unless the stored no-sensor
                // flag is set; the screen is still built either way.
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER))
                {
                    boolean isDialogShow = context.configSettings.getNoSensorPressureNotify();
                    if (!isDialogShow)
                        context.commonUtility.showMessageDialog("Your device is not supporting sensor pressure feature");
                }

                // The sensor manager is fetched here and used from onResume on, so onResume
                // depends on this view having been created.
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return rootView;
    }

    /**
     * Stops sensor and location updates while the fragment isn't in the foreground; onResume
     * registers them again.
     */
    @Override
    public void onPause() {
        try
        {
            super.onPause();
            sensorManager.unregisterListener(this);
            locationProvider.stop();
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        try
        {
            super.onResume();
            // The LiveData observer, first settings display and roller setup happen once, guarded
            // by taskInfoChanged, because onResume runs on every return to the screen.
            if (taskInfoChanged == null)
            {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
                setSettings();
                initRoller();
            }
            // The location provider and its listener are made once and then only started and
            // stopped on each resume and pause.
            if (locationProvider == null)
            {
                locationProvider = new LocationProvider(context);
                LocationProvider.LocationProviderListener listener = getLocationProviderListener();
                locationProvider.setListener(listener);
            }
            // Registers for the default pressure sensor at normal rate on every resume, matching
            // the unregister in onPause and onStop.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
            locationProvider.start();
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stores each new non-zero pressure reading and redraws the measured and sea-level pressure.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try
        {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE)
            {
                // After OK the stored reading is frozen, so calibration isn't overwritten by new
                // readings.
                if (isLocalPressureSaved)
                    return;
                // A zero reading is skipped and the previous one kept.
                if (sensorEvent.values[0] == 0)
                    return;
                // Android reuses the event object, so a copy of its values is kept for the later
                // recomputations.
                savedSensorValues = sensorEvent.values.clone();
                setSensorMeasuredPressure();
                setMslPressure();
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Also removes the sensor listener and stops location updates; this repeats the work done in
     * onPause.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            sensorManager.unregisterListener(this);
            locationProvider.stop();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
