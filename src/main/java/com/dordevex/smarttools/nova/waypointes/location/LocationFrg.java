/*
 * Shows the device's position, altitude and accuracy next to a live local and GMT clock and the
 * date, and lets the user share the position as text. The host activity, kept in onAttach,
 * supplies the settings, the formatting helpers and the task LiveData. onCreateView inflates the
 * layout only once and caches it. onResume reads the display settings, shows the newer of the last
 * known GPS or network fixes, asks for GPS updates and starts a clock that ticks each second;
 * onPause and onStop stop both. Sharing builds text from the shown labels and the stored raw
 * coordinates and passes it to the activity's scheduleTask.
 */
package com.dordevex.smarttools.nova.waypointes.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.common.Enums;
import com.dordevex.smarttools.nova.waypointes.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LocationFrg extends Fragment implements View.OnClickListener, LocationListener {

    /**
     * Set in onAttach; if the cast fails the error is recorded and this stays null, so later calls
     * fail inside their own try blocks.
     */
    private WayPointsMainActivity context;
    private LocationManager locationManager;

    private View rootView;
    /**
     * Full-precision coordinates of the last fix, used for the map URL in prepareShareTxt; they
     * stay 0.0 until a fix arrives.
     */
    private double latitudeGlob;
    private double longitudeGlob;

    /**
     * These four are re-read on every resume by setSettings and must be set before the clock or
     * location callbacks read them.
     */
    private String unitType;
    private String dayType;
    private String hourType;
    private int coordinateType;

    private TextView dayTxt;
    private TextView hourLocalTxt;
    private TextView hourGmtTxt;

    private TextView coordinateTypeTxt;
    private TextView coordinateTxt;
    private TextView altitudeTxt;
    private TextView accuracyTxt;
    private LinearLayout shareLyt;

    private LiveData<TaskInfo> taskInfoChanged;

    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            this.context = (WayPointsMainActivity) context;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching rootView means the views, the click listener and the GPS check are set up once,
        // even when the view is asked for again.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.wp_fragment_location, container, false);

                dayTxt = rootView.findViewById(R.id.locationDayTxt);
                hourLocalTxt = rootView.findViewById(R.id.locationHourLocalTxt);
                hourGmtTxt = rootView.findViewById(R.id.locationHourGmtTxt);
                coordinateTypeTxt = rootView.findViewById(R.id.locationCoordinateTypeTxt);
                coordinateTxt = rootView.findViewById(R.id.locationCoordinateTxt);
                altitudeTxt = rootView.findViewById(R.id.locationAltitudeTxt);
                accuracyTxt = rootView.findViewById(R.id.locationAccuracyTxt);
                shareLyt = rootView.findViewById(R.id.locationShareLyt);
                shareLyt.setOnClickListener(this);

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // GPS is checked only on first creation; if it is off, the activity's dialog asks
                // the user to turn it on.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    context.commonUtility.showGPSEnableDialog();
                }
            } catch (Exception e) {
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // The guard registers the observer only once, with the activity as lifecycle owner, so
            // it follows the activity's lifecycle, not this view's.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
                context.showNavigationView();
            }

            // Order matters: setSettings fills unitType, hourType and dayType, which
            // onLocationChanged and timeRunnable compare against; the runnable has no try block of
            // its own.
            setSettings();
            initLocationListener();
            initTimer();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked; an empty result does nothing. On denial it opens this
        // app's system settings page so the user can grant the permission there.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private void setSettings() {
        try {
            unitType = context.configSettings.getUnit();
            dayType = context.configSettings.getDateFormat();
            hourType = context.configSettings.getTimeFormat();                        //12 24 hour
            coordinateType = context.configSettings.getCoordinateFormat();
            // A value outside 0..6 leaves the label text unchanged.
            if (coordinateType == 0) {
                coordinateTypeTxt.setText("Dec Degs");
            } else if (coordinateType == 1) {
                coordinateTypeTxt.setText("Dec Degs Micro");
            } else if (coordinateType == 2) {
                coordinateTypeTxt.setText("Dec Mins");
            } else if (coordinateType == 3) {
                coordinateTypeTxt.setText("Deg Min Secs");
            } else if (coordinateType == 4) {
                coordinateTypeTxt.setText("Dec Mins Secs");
            } else if (coordinateType == 5) {
                coordinateTypeTxt.setText("UTM");
            } else if (coordinateType == 6) {
                coordinateTypeTxt.setText("MGRS, USNG");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void initTimer() {
        timeHandler.post(timeRunnable);
    }

    private void initLocationListener() {
        try {
            // Without fine-location permission no fix is shown and no updates are requested.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                long gpsLocationTime = 0;
                long netLocationTime = 0;
                Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (locationGps != null) {
                    gpsLocationTime = locationGps.getTime();
                }

                Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (locationNet != null) {
                    netLocationTime = locationNet.getTime();
                }

                // The newer last-known fix wins. Example: GPS time 5000 and network 3000 give 2000
                // > 0, so GPS is used. A tie or a missing GPS fix falls to network; if both are
                // null, null is passed and onLocationChanged returns at once.
                if (0 < gpsLocationTime - netLocationTime) {
                    onLocationChanged(locationGps);
                } else {
                    onLocationChanged(locationNet);
                }

                // Updates come from GPS only, at most every 3000 ms with no minimum distance, into
                // onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double altitude = location.getAltitude();
            float accuracy = location.getAccuracy();

            latitudeGlob = latitude;
            longitudeGlob = longitude;

            // Floors to six decimals. Example: 12.3456789 gives 12345678.9, then 12345678, then
            // 12.345678. For negative values, flooring moves away from zero: -12.3456789 gives
            // -12.345679.
            double latitudeAfterFloor = Math.floor(latitude * 1000000) / 1000000;
            double longitudeAfterFloor = Math.floor(longitude * 1000000) / 1000000;

            String showOnTxt = context.methods.getCoordinateByFormat(latitudeAfterFloor, longitudeAfterFloor);
            coordinateTxt.setText(showOnTxt);

            String altitudeStr;
            String accuracyStr;
            String unitStr;
            // The unit setting is compared with the metric string resource; any other value shows
            // feet.
            if (unitType.equals(context.getResources().getString(R.string.metric))) {
                unitStr = "METER";
                // The int cast drops the fraction: 100.9 m shows "100 METER".
                altitudeStr = String.valueOf((int) altitude);
                accuracyStr = String.valueOf((int) accuracy);
            } else {
                unitStr = "FEET";
                // A factor of 3.28084 feet per metre: 100 m gives 328.084, shown as "328 FEET".
                altitudeStr = String.valueOf((int) (altitude * 3.28084));
                accuracyStr = String.valueOf((int) (accuracy * 3.28084));
            }

            altitudeTxt.setText(altitudeStr + " " + unitStr);
            accuracyTxt.setText(accuracyStr + " " + unitStr);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private Handler timeHandler = new Handler();
    /**
     * Re-posts itself every 1000 ms until onPause or onStop removes it; initTimer posts it with no
     * delay, so the first tick is immediate.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Expects at least four entries: indices 0 and 1 are local 24- and 12-hour text, and 2
            // and 3 are GMT.
            String[] hourResult = context.methods.getHourInfo();
            String localTime24 = hourResult[0];
            String localTime12 = hourResult[1];
            String gmtTime24 = hourResult[2];
            String gmtTime12 = hourResult[3];
            if (hourType.equals(context.getResources().getString(R.string.hour24Time))) {
                hourLocalTxt.setText("LOCAL " + localTime24);
                hourGmtTxt.setText("GMT " + gmtTime24);
            } else {
                hourLocalTxt.setText("LOCAL " + localTime12);
                hourGmtTxt.setText("GMT " + gmtTime12);
            }

            String dayOfTheWeek = context.methods.getWeekDay();
            String[] dayMonthAndDate = context.methods.getDayInfo();
            String monthAndDay = dayMonthAndDate[0];
            String date = dayMonthAndDate[1];
            // The date setting is compared with a string resource; any other value shows the date
            // form instead of month and day.
            if (dayType.equals(context.getResources().getString(R.string.monthDayDate))) {
                dayTxt.setText(dayOfTheWeek + " " + monthAndDay);
            } else {
                dayTxt.setText(dayOfTheWeek + " " + date);
            }

            timeHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        try {
            super.onPause();
            // onPause and onStop both remove the updates and the clock; the second removal finds
            // nothing left, and onResume registers both again.
            locationManager.removeUpdates(this);
            timeHandler.removeCallbacks(timeRunnable);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            locationManager.removeUpdates(this);
            timeHandler.removeCallbacks(timeRunnable);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Disabling the view ignores fast repeat taps; the finally block turns it back on 200
            // ms later, even after an exception.
            view.setEnabled(false);

            if (view.getId() == R.id.locationShareLyt) {
                String shareTxt = prepareShareTxt();
                context.scheduleTask(Enums.LiveDataMsg.Share, shareTxt);
            }
            // This broadcast is sent after every click that reaches this handler, not only after a
            // share.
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

    /**
     * Builds its text from the labels as shown, so accuracy carries its unit and the "Time" field
     * holds the day text from dayTxt. If an exception occurs, the empty string is returned.
     */
    private String prepareShareTxt() {
        String shareTxt = "";
        try {
            String name = "Name: " + "Current Location" + "\n";
            String accuracy = "Accuracy: " + accuracyTxt.getText().toString() + "\n";
            String coordinate = "Location: " + coordinateTxt.getText().toString() + "\n";
            String time = "Time: " + dayTxt.getText().toString() + "\n";
            // Uses the unrounded coordinates, not the floored values shown on screen.
            String googleMapsLink = "Google maps link: " + "https://google.com/maps/place/" + latitudeGlob + "," + longitudeGlob;
            shareTxt = name + accuracy + coordinate + time + googleMapsLink;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return shareTxt;
    }

    /**
     * Required by LocationListener; provider and status changes are ignored.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
