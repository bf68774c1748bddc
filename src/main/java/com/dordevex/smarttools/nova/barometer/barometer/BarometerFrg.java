/*
 * Shows barometric pressure from two sources side by side: the device pressure sensor, which
 * reports in hPa and is converted on each reading, and the nearest airport's pressure, which
 * arrives in inHg and is fetched through the host activity once a location fix arrives. Both
 * readings are redrawn in whichever of seven units the user picks from a row of labels. That
 * choice is persisted in the activity's settings and announced to other screens as an
 * UpdatePressureUnit task. Results from the activity come back through the LiveData observer,
 * which is attached on the first onResume together with the location provider. Resume starts the
 * sensor, location and one-second clock updates, and pause and stop release them.
 */
package com.dordevex.smarttools.nova.barometer.barometer;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.dordevex.smarttools.nova.streetview.LocationProvider;
import com.dordevex.smarttools.nova.barometer.model.AirPortInfo;
import com.dordevex.smarttools.nova.barometer.model.Enums;
import com.dordevex.smarttools.nova.barometer.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Must be attached to a LiActivity: onAttach casts the context, and most methods reach
 * configSettings, scheduleTask, methods and commonUtility through it.
 */
public class BarometerFrg extends Fragment implements View.OnClickListener, SensorEventListener {

    private LiActivity context;
    private View rootView;
    private TextView localTxt, gmtTxt, dateTxt;
    private ImageView sensorInfo, airPortInfo, sensorInfoArrow, airPortInfoArrow;
    private TextView hPa, kPa, mmHg, bar, mBar, psi, inHg, airPortPressureTxt, sensorPressureTxt, sensorPressureUnit, airPortPressureUnit;
    private LinearLayout sensorInfoLyt, airPortInfoLyt, airPortPressureLyt, airportErrorLyt;
    /**
     * True until an airport request has been scheduled. It is cleared before scheduling so later
     * location updates don't repeat the request, and set back to true when the result is not an
     * AirPortInfo, so the next fix or the retry button fetches again.
     */
    private boolean getAirportWeatherNeeded=true;
    private SensorManager sensorManager;
    private Button retryBtn;
    /**
     * Last raw sensor reading in hPa, kept so a unit change can redraw it; it stays 0 until the
     * first sensor event.
     */
    private double sensorPressure=0;
    /**
     * Unit code shared by the converters and the label colouring: 0 hPa, 1 kPa, 2 mmHg, 3 bar, 4
     * mBar, 5 psi, and any other value (the click handler uses 6) inHg.
     */
    private int pressureUnit;
    private LocationProvider locationProvider;
    /**
     * Most recent fix, reused by the retry button; null until the provider reports.
     */
    private Location savedLocation;
    /**
     * Last successful airport result; null until one arrives, and checked by the observer and
     * updatePressureUnit before redrawing.
     */
    public AirPortInfo savedAirPortInfo;
    private ProgressBar progressBar;
    private TextView airPortDistance;
    private LiveData<TaskInfo> taskInfoChanged;

    /**
     * Handles task results published by the host activity; any exception is recorded to
     * Crashlytics rather than thrown, so a bad payload leaves the screen as it was.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {


                    case UpdatePressureUnit:
                        if (taskInfo.data instanceof String) {
                            String message = (String)taskInfo.data;
                            // The fragment itself publishes this message with "nav_barometer" from
                            // setPressureUnit(int), after it has already updated its labels, so
                            // its own echo is ignored; any other sender causes the stored unit to
                            // be re-read and applied.
                            if(message.equals("nav_barometer"))return;
                            int newUnit = context.configSettings.getPressureUnit();
                            updatePressureUnit(newUnit,pressureUnit);
                            }
                        break;


                    case GetAirportWeatherDone:
                        // Hidden for both outcomes because the request that showed it has ended.
                        progressBar.setVisibility(View.INVISIBLE);
                        if (taskInfo.data instanceof AirPortInfo) {
                            airPortPressureLyt.setVisibility(View.VISIBLE);
                            airportErrorLyt.setVisibility(View.INVISIBLE);
                            AirPortInfo airPortInfo = (AirPortInfo) taskInfo.data;
                            savedAirPortInfo = airPortInfo;
                            setAirportPressure(airPortInfo.pressure);
                            setAirPortDistance(airPortInfo.distance);
                        }else {
                            // Any payload that is not an AirPortInfo counts as failure: the flag
                            // is re-armed and the error layout with the retry button replaces the
                            // values.
                            getAirportWeatherNeeded = true;
                            airPortPressureLyt.setVisibility(View.INVISIBLE);
                            airportErrorLyt.setVisibility(View.VISIBLE);
                        }
                        break;


                    case UpdateUnits:
                        // The distance unit (metric or imperial) changed elsewhere; only the
                        // distance text depends on it, and nothing is shown until an airport
                        // result exists.
                        if(savedAirPortInfo==null)return;
                        setAirPortDistance(savedAirPortInfo.distance);
                        break;

                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Builds a fresh listener on each call. onResume installs one on the provider and the retry
     * button calls another directly with the saved fix; both share the fragment's fields.
     */
    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        LocationProvider.LocationProviderListener listener = new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    // Stored before the flag check, so retry always has the latest fix even when
                    // no request is sent.
                    savedLocation = location;
                    if(getAirportWeatherNeeded){
                        progressBar.setVisibility(View.VISIBLE);
                        getAirportWeatherNeeded=false;
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        // Coordinates are truncated with floor to six decimals: 45.1234567 becomes
                        // 45123456.7, floored to 45123456, then 45.123456. For negatives floor
                        // moves away from zero, so -73.9876549 becomes -73.987655.
                        double latitudeTmp = latitude*1000000;
                        latitudeTmp = Math.floor(latitudeTmp);
                        latitude = latitudeTmp/1000000;

                        double longitudeTmp = longitude*1000000;
                        longitudeTmp = Math.floor(longitudeTmp);
                        longitude = longitudeTmp/1000000;
                        // The two truncated doubles are handed to the activity, whose answer
                        // returns to the observer as GetAirportWeatherDone.
                        Object [] params = new Object[]{latitude,longitude};
                        context.scheduleTask(Enums.LiveDataMsg.GetAirportWeather,params);
                    }
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };
        return listener;
    }

    // airport pressure arrives in inHg
    private void setAirportPressure(double pressure) {
        // Converts using the selected unit's amount per inHg: 33.8639 for hPa and mbar, 3.38639
        // kPa, 25.4 mmHg, 0.0338639 bar and 0.491154 psi. Any other code leaves the value in inHg.
        try {
            String pressureTxt;
            if(pressureUnit==0){
                pressureTxt=String.valueOf(pressure*33.8639);
            }else if(pressureUnit==1){
                pressureTxt=String.valueOf(pressure*3.38639);
            }else if(pressureUnit==2){
                pressureTxt=String.valueOf(pressure*25.4);
            }else if(pressureUnit==3){
                pressureTxt=String.valueOf(pressure*0.0338639);
            }else if(pressureUnit==4){
                pressureTxt=String.valueOf(pressure*33.8639);
            }else if(pressureUnit==5){
                pressureTxt=String.valueOf(pressure*0.491154);
            }else {
                pressureTxt=String.valueOf(pressure);
            }

            // Cuts the text after the first decimal digit without rounding; for example 29.92 inHg
            // in hPa is 1013.2078... and is shown as 1013.2.
            if(pressureTxt.contains(".")){
                int pointIndex = pressureTxt.indexOf(".");
                pressureTxt = pressureTxt.substring(0,pointIndex+2);
            }

            airPortPressureTxt.setText(pressureTxt);

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The distance is taken as metres. It is divided by 1000 for km under the metric setting and
     * otherwise multiplied by 0.000621371 for miles, then cut to one decimal as with pressure;
     * 12345 m gives "12.3 km" or "7.6 mil".
     */
    private void setAirPortDistance(float distance) {
        try {
            String unit,distanceTxt;
            // Compared against the string resource text, so the stored unit setting must match it
            // exactly for the km branch to apply.
            if(context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))){
                unit="km";
                distance=distance/1000;
                distanceTxt=String.valueOf(distance);
            }else {
                unit="mil";
                distanceTxt=String.valueOf(distance*0.000621371);
            }

            if(distanceTxt.contains(".")){
                int pointIndex = distanceTxt.indexOf(".");
                if(unit.equals("meter")) distanceTxt = distanceTxt.substring(0,pointIndex);
                else distanceTxt = distanceTxt.substring(0,pointIndex+2);
            }

            String airPortDistanceStr="Distance "+distanceTxt+" "+unit;
            airPortDistance.setText(airPortDistanceStr);

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Applied once on the first onResume. It highlights the stored unit's label and sets both unit
     * captions, but it dims no other label and redraws no value; the readings take the unit when
     * the next sensor event or airport result arrives.
     */
    private void setPressureUnit() {
        try {
            pressureUnit = context.configSettings.getPressureUnit();
            if(pressureUnit==0){
                hPa.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("hPa");
                airPortPressureUnit.setText("hPa");
            }else if(pressureUnit==1){
                kPa.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("kPa");
                airPortPressureUnit.setText("kPa");
            }else if(pressureUnit==2){
                mmHg.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("mmHg");
                airPortPressureUnit.setText("mmHg");
            }else if(pressureUnit==3){
                bar.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("bar");
                airPortPressureUnit.setText("bar");
            }else if(pressureUnit==4){
                mBar.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("mBar");
                airPortPressureUnit.setText("mBar");
            }else if(pressureUnit==5){
                psi.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("psi");
                airPortPressureUnit.setText("psi");
            }else {
                inHg.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("inHg");
                airPortPressureUnit.setText("inHg");
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Handles a tap on a unit label. It persists the choice and tells other screens through the
     * activity, using the "nav_barometer" tag that this fragment's observer ignores. It then
     * redraws here, passing the still-current pressureUnit as the label to dim.
     */
    private void setPressureUnit(int unit) {
        try {
            context.configSettings.setPressureUnit(unit);
            context.scheduleTask(Enums.LiveDataMsg.UpdatePressureUnit,"nav_barometer");
            updatePressureUnit(unit,pressureUnit);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Converts the raw hPa reading with amounts per hPa (0.1 kPa, 0.750062 mmHg, 0.001 bar,
     * 0.0145038 psi, 0.02953 inHg; mBar equals hPa), then truncates to one decimal: 1013.25 hPa in
     * mmHg is 760.0003... and is shown as 760.0. Only the local parameter is reassigned, so the
     * sensorPressure field keeps the hPa value for later unit switches.
     */
    private void setSensorPressure(double pressure) {
        try {
            String pressureTxt;
            if(pressureUnit==0){
                pressureTxt=String.valueOf(pressure);
            }else if(pressureUnit==1){
                pressure=pressure*0.1;
                pressureTxt=String.valueOf(pressure);
            }else if(pressureUnit==2){
                pressure=pressure*0.750062;
                pressureTxt=String.valueOf(pressure);
            }else if(pressureUnit==3){
                pressure=pressure*0.001;
                pressureTxt=String.valueOf(pressure);
            }else if(pressureUnit==4){
                pressureTxt=String.valueOf(pressure);
            }else if(pressureUnit==5){
                pressure=pressure*0.0145038;
                pressureTxt=String.valueOf(pressure);
            }else {
                pressure=pressure*0.02953;
                pressureTxt=String.valueOf(pressure);
            }

            if(pressureTxt.contains(".")){
                int pointIndex = pressureTxt.indexOf(".");
                pressureTxt = pressureTxt.substring(0,pointIndex+2);
            }

            sensorPressureTxt.setText(pressureTxt);

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Dims the previous unit's label, highlights the new one and sets both captions. It then
     * stores and persists the code and redraws both readings from their unconverted sources, so
     * switching units never compounds conversions. When oldUnit equals newUnit the label is dimmed
     * and then highlighted again, so it ends white.
     */
    private void updatePressureUnit(int newUnit,int oldUnit) {
        try {
            if(oldUnit==0){
                hPa.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }else if(oldUnit==1){
                kPa.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }else if(oldUnit==2){
                mmHg.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }else if(oldUnit==3){
                bar.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }else if(oldUnit==4){
                mBar.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }else if(oldUnit==5){
                psi.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }else {
                inHg.setTextColor(context.getResources().getColor(R.color.nav_icon_clr));
            }

            if(newUnit==0){
                hPa.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("hPa");
                airPortPressureUnit.setText("hPa");
            }else if(newUnit==1){
                kPa.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("kPa");
                airPortPressureUnit.setText("kPa");
            }else if(newUnit==2){
                mmHg.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("mmHg");
                airPortPressureUnit.setText("mmHg");
            }else if(newUnit==3){
                bar.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("bar");
                airPortPressureUnit.setText("bar");
            }else if(newUnit==4){
                mBar.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("mBar");
                airPortPressureUnit.setText("mBar");
            }else if(newUnit==5){
                psi.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("psi");
                airPortPressureUnit.setText("psi");
            }else {
                inHg.setTextColor(context.getResources().getColor(R.color.white));
                sensorPressureUnit.setText("inHg");
                airPortPressureUnit.setText("inHg");
            }

            // Must be set before the redraws below, since both converters read pressureUnit.
            this.pressureUnit = newUnit;
            context.configSettings.setPressureUnit(newUnit);
            setSensorPressure(sensorPressure);
            if(savedAirPortInfo!=null) setAirportPressure(savedAirPortInfo.pressure);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a LiActivity fails here with a ClassCastException.
        this.context = (LiActivity) context;
    }

    /**
     * The inflated view is kept in rootView and returned again on later calls, so lookups and
     * listeners are wired only once. If inflating or a lookup throws, the exception is recorded
     * and whatever rootView holds, possibly null, is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView==null) try {
            rootView = inflater.inflate(R.layout.li_fragment_barometer, container, false);
            localTxt = (TextView) rootView.findViewById(R.id.barometerLocalTxt);
            gmtTxt = (TextView) rootView.findViewById(R.id.barometerGmtTxt);
            dateTxt = (TextView) rootView.findViewById(R.id.barometerDateTxt);

            sensorInfo = (ImageView) rootView.findViewById(R.id.barometerSensorInfo);
            sensorInfo.setOnClickListener(this);
            airPortInfo = (ImageView) rootView.findViewById(R.id.barometerAirPortInfo);
            airPortInfo.setOnClickListener(this);
            sensorInfoLyt = (LinearLayout) rootView.findViewById(R.id.barometerSensorInfoLyt);
            airPortInfoLyt = (LinearLayout) rootView.findViewById(R.id.barometerAirPortInfoLyt);
            sensorInfoArrow = (ImageView) rootView.findViewById(R.id.barometerSensorInfoArrow);
            airPortInfoArrow = (ImageView) rootView.findViewById(R.id.barometerAirPortInfoArrow);

            sensorPressureTxt = (TextView) rootView.findViewById(R.id.barometerSensorPressureTxt);
            airPortPressureTxt = (TextView) rootView.findViewById(R.id.barometerAirPortPressureTxt);
            sensorPressureUnit = (TextView) rootView.findViewById(R.id.barometerSensorPressureUnit);
            airPortPressureUnit = (TextView) rootView.findViewById(R.id.barometerAirPortPressureUnit);
            airPortPressureLyt = (LinearLayout) rootView.findViewById(R.id.barometerAirPortPressureLyt);
            airportErrorLyt = (LinearLayout) rootView.findViewById(R.id.barometerAirportErrorLyt);
            retryBtn = (Button) rootView.findViewById(R.id.barometerRetryBtn);
            retryBtn.setOnClickListener(this);
            progressBar = (ProgressBar) rootView.findViewById(R.id.barometerProgressBar);
            airPortDistance = (TextView) rootView.findViewById(R.id.barometerAirPortDistance);

            hPa = (TextView) rootView.findViewById(R.id.barometerHpa);
            kPa = (TextView) rootView.findViewById(R.id.barometerKpa);
            mmHg = (TextView) rootView.findViewById(R.id.barometerMmHg);
            bar = (TextView) rootView.findViewById(R.id.barometerBar);
            mBar = (TextView) rootView.findViewById(R.id.barometerMBar);
            psi = (TextView) rootView.findViewById(R.id.barometerPsi);
            inHg = (TextView) rootView.findViewById(R.id.barometerInHg);

            hPa.setOnClickListener(this);
            kPa.setOnClickListener(this);
            mmHg.setOnClickListener(this);
            bar.setOnClickListener(this);
            mBar.setOnClickListener(this);
            psi.setOnClickListener(this);
            inHg.setOnClickListener(this);

            // Without the system barometer feature the sensor value reads 0.0, and a dialog is
            // shown unless the stored setting suppresses it.
            boolean noBarometer = !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
            if (noBarometer) {
                boolean no_sensor_pressure_notify = context.configSettings.getNoSensorPressureNotify();
                if(!no_sensor_pressure_notify) context.commonUtility.showMessageDialog("Your device is not supporting sensor pressure feature");
                sensorPressureTxt.setText("0.0");
            }

            // Obtained here, but listeners are registered in onResume, which relies on this having
            // run first.
            sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;

    }

    /**
     * Disables the tapped view for 200 ms to absorb double taps. The finally block re-enables it
     * even when a branch returns early or throws.
     */
    @Override
    public void onClick(View v) {
        try {
            v.setEnabled(false);
            switch (v.getId()) {

                case R.id.barometerSensorInfo:
                    if(sensorInfoLyt.getVisibility()==View.VISIBLE){
                        sensorInfoLyt.setVisibility(View.INVISIBLE);
                        sensorInfoArrow.setVisibility(View.INVISIBLE);
                    }else {
                        sensorInfoLyt.setVisibility(View.VISIBLE);
                        sensorInfoArrow.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.barometerAirPortInfo:
                    if(airPortInfoLyt.getVisibility()==View.VISIBLE){
                        airPortInfoLyt.setVisibility(View.INVISIBLE);
                        airPortInfoArrow.setVisibility(View.INVISIBLE);
                    }else {
                        airPortInfoLyt.setVisibility(View.VISIBLE);
                        airPortInfoArrow.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.barometerHpa:
                    this.setPressureUnit(0);
                    break;

                case R.id.barometerKpa:
                    this.setPressureUnit(1);
                    break;

                case R.id.barometerMmHg:
                    this.setPressureUnit(2);
                    break;

                case R.id.barometerBar:
                    this.setPressureUnit(3);
                    break;

                case R.id.barometerMBar:
                    this.setPressureUnit(4);
                    break;

                case R.id.barometerPsi:
                    this.setPressureUnit(5);
                    break;

                case R.id.barometerInHg:
                    this.setPressureUnit(6);
                    break;

                case R.id.barometerRetryBtn:
                    // Retry needs a previous fix. Returning here skips the ad broadcast, though
                    // the finally block still re-enables the button.
                    if(savedLocation == null) return;
                    airportErrorLyt.setVisibility(View.INVISIBLE);
                    // The failure branch re-armed the flag, so this schedules a new request
                    // through the same path as a location update.
                    getLocationProviderListener().onUpdateLocation(savedLocation);
                    break;

            }

            // Sent after every tap that gets this far, including one whose id matches no case.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }finally {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            },200);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Only pressure events are used: values[0] is the reading in hPa, stored raw and shown in the
     * current unit.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
                sensorPressure = event.values[0];
                setSensorPressure(sensorPressure);
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * The null checks create the observer and the provider only once, so returning to the screen
     * adds no duplicate observers. The observer is bound to the activity's lifecycle rather than
     * the fragment's. Sensor, location and clock are restarted on every resume.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if(taskInfoChanged==null){
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
                this.setPressureUnit();
            }
            if(locationProvider==null){locationProvider = new LocationProvider(context);
                LocationProvider.LocationProviderListener locationProviderListener = getLocationProviderListener();
                this.locationProvider.setListener(locationProviderListener);
            }
            this.locationProvider.start();
            // Pressure readings then arrive in onSensorChanged at the normal delay until onPause
            // or onStop unregisters them.
            this.sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
            currentTimeHandler.post(currentTimeRunnable);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Repeats onPause's release, so the sensor listener, provider and clock are off however the
     * fragment leaves the screen.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            this.sensorManager.unregisterListener(this);
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            this.sensorManager.unregisterListener(this);
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Created as the fragment is constructed, so it posts to the looper of the thread that
     * constructs it, which is where the clock runnable touches views.
     */
    private Handler currentTimeHandler = new Handler();
    /**
     * Refreshes the date, local time and GMT labels, then posts itself again after 1000 ms until
     * onPause or onStop removes it. If a call throws, the repost is skipped and the clock stops
     * until the next resume.
     */
    private Runnable currentTimeRunnable = new Runnable() {
        public void run() {
            try {
                String weekDay = context.methods.getWeekDay();
                String dayInfo = context.methods.getDayInfo()[1];
                String[] timeInfo = context.methods.getTimeInfo();
                dateTxt.setText(weekDay + " " + dayInfo);
                // Index 1 of the time info is shown as local time and index 0 as GMT.
                localTxt.setText("Local " + timeInfo[1]);
                gmtTxt.setText("GMT " + timeInfo[0]);
                currentTimeHandler.postDelayed(this, 1000);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

}
