/*
 * Shows the device's live position in several coordinate notations, its accuracy, altitude and
 * speed in the user's chosen units, a clock that ticks every second, and the weather at the first
 * fix. onResume subscribes once to the host activity's task LiveData, creates and starts a
 * LocationProvider, and starts the clock loop; onPause and onStop stop both. Each location update
 * fills the coordinate views and saves the fix; the first one also asks the activity to fetch the
 * weather. The result comes back through the observer, which shows either the weather or an error
 * layout. The SMS and share buttons build a text from the displayed values, and the settings
 * button opens a dialog.
 */
package com.dordevex.smarttools.nova.streetview.gpsInfo;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.dordevex.smarttools.nova.streetview.LocationProvider;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.common.CoordinateConverter;
import com.dordevex.smarttools.nova.streetview.common.Enums;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.dordevex.smarttools.nova.streetview.model.WeatherInfo;
import com.dordevex.smarttools.nova.streetview.settings.SettingsGPSInfoFrg;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

public class GpsInfoFrg extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set by the cast in onAttach, so the host must be a StreetViewMainActivity; every other
     * method reaches configSettings, methods and scheduleTask through it.
     */
    private StreetViewMainActivity context;
    private View rootView;
    private LocationProvider locationProvider;
    /**
     * The last fix received, null until the first update; the UpdateUnits handler, the weather
     * retry and the share text all read it.
     */
    private Location savedLocation;

    private SettingsGPSInfoFrg settingsGPSInfoFrg;
    /**
     * Kept so that the observer is registered only on the first onResume; the activity is the
     * lifecycle owner, so messages keep arriving while the activity lives.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * Set to true when a weather request is sent, not when it succeeds, so later fixes do not send
     * it again; only a failed result sets it back to false, which lets the retry button request
     * again.
     */
    private boolean isWeatherDefined = false;

    private LinearLayout smsLyt, shareLyt, weatherLyt, settingsLyt, errorLyt;
    private TextView dateTxt, gmtTxt, localTxt, decDegsTxt, decDegsMicroTxt, decMinsTxt, degMinSecsTxt,
            decMinsSecsTxt, utmTxt, mgrsTxt, accuracyTxt, altitudeTxt, speedTxt, currentTmp, lowTmp,
            highTmp, windTxt, visibilityTxt, sunSetTxt, sunRiseTxt, altitudeUnitTxt, speedUnitTxt;
    private Button retryBtn;
    private ImageView tmpUnitImg, settingsImg;
    private ProgressBar progressBar;

    private Picasso picasso = Picasso.get();
    /**
     * The last weather that loaded, replayed when the units change.
     */
    private WeatherInfo savedWeatherInfo;
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                // Only two messages are handled and any other is ignored; a null taskInfo or
                // message throws here and is recorded.
                switch (taskInfo.liveDataMsg) {
                    case GetWeatherGPSInfoDone:
                        // Any payload that is not a WeatherInfo, including null, counts as a
                        // failed fetch.
                        if (taskInfo.data instanceof WeatherInfo) {
                            progressBar.setVisibility(View.GONE);
                            weatherLyt.setVisibility(View.VISIBLE);
                            WeatherInfo info = (WeatherInfo) taskInfo.data;
                            savedWeatherInfo = info;
                            setWeatherInfo(info);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            weatherLyt.setVisibility(View.INVISIBLE);
                            errorLyt.setVisibility(View.VISIBLE);
                            // Clearing the flag is what allows retryToGetWeather to send a new
                            // request.
                            isWeatherDefined = false;
                        }
                        break;

                    case UpdateUnits:
                        // Redraws the stored fix and weather in the current units without waiting
                        // for a new location.
                        if (savedLocation != null)
                            setGpsInfoValues(savedLocation);
                        if (savedWeatherInfo != null)
                            setWeatherInfo(savedWeatherInfo);
                        break;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // If the host is not a StreetViewMainActivity, the cast throws, the exception is
            // recorded and context stays null.
            this.context = (StreetViewMainActivity) context;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and listeners bound once per fragment instance; a later call returns
        // the same rootView, so the view fields stay valid.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.sv_fragment_gps_info, container, false);
                localTxt = (TextView) rootView.findViewById(R.id.gpsInfoLocalTxt);
                gmtTxt = (TextView) rootView.findViewById(R.id.gpsInfoGmtTxt);
                dateTxt = (TextView) rootView.findViewById(R.id.gpsInfoDateTxt);
                decDegsTxt = (TextView) rootView.findViewById(R.id.gpsInfodecDegs);
                decDegsMicroTxt = (TextView) rootView.findViewById(R.id.gpsInfodecDegsMicro);
                decMinsTxt = (TextView) rootView.findViewById(R.id.gpsInfoDecMins);
                degMinSecsTxt = (TextView) rootView.findViewById(R.id.gpsInfoDegMinSecs);
                decMinsSecsTxt = (TextView) rootView.findViewById(R.id.gpsInfoDecMinsSecs);
                utmTxt = (TextView) rootView.findViewById(R.id.gpsInfoUtm);
                mgrsTxt = (TextView) rootView.findViewById(R.id.gpsInfoMgrs);
                accuracyTxt = (TextView) rootView.findViewById(R.id.gpsInfoAccuracyTxt);
                altitudeTxt = (TextView) rootView.findViewById(R.id.gpsInfoAltitudeTxt);
                speedTxt = (TextView) rootView.findViewById(R.id.gpsInfoSpeedTxt);
                altitudeUnitTxt = (TextView) rootView.findViewById(R.id.gpsInfoAltitudeUnitTxt);
                speedUnitTxt = (TextView) rootView.findViewById(R.id.gpsInfoSpeedUnitTxt);
                /*weather*/
                currentTmp = (TextView) rootView.findViewById(R.id.gpsInfoCurrentTmp);
                lowTmp = (TextView) rootView.findViewById(R.id.gpsInfoLowTmp);
                highTmp = (TextView) rootView.findViewById(R.id.gpsInfoHighTmp);
                windTxt = (TextView) rootView.findViewById(R.id.gpsInfoWind);
                visibilityTxt = (TextView) rootView.findViewById(R.id.gpsInfoVisibility);
                sunSetTxt = (TextView) rootView.findViewById(R.id.gpsInfoSunSetTxt);
                sunRiseTxt = (TextView) rootView.findViewById(R.id.gpsInfoSunRiseTxt);
                tmpUnitImg = (ImageView) rootView.findViewById(R.id.gpsInfoTmpUnitImg);
                weatherLyt = (LinearLayout) rootView.findViewById(R.id.gpsInfoWeatherLyt);
                errorLyt = (LinearLayout) rootView.findViewById(R.id.gpsInfoErrorLyt);
                progressBar = (ProgressBar) rootView.findViewById(R.id.gpsInfoWeatherProgressBar);
                retryBtn = (Button) rootView.findViewById(R.id.gpsInfoRetryBtn);
                retryBtn.setOnClickListener(this);

                smsLyt = (LinearLayout) rootView.findViewById(R.id.gpsInfoSMSLyt);
                shareLyt = (LinearLayout) rootView.findViewById(R.id.gpsInfoShareLyt);
                settingsLyt = (LinearLayout) rootView.findViewById(R.id.gpsInfoSettingsLyt);
                settingsImg = (ImageView) rootView.findViewById(R.id.gpsInfoSettingsImg);
                smsLyt.setOnClickListener(this);
                shareLyt.setOnClickListener(this);
                settingsLyt.setOnClickListener(this);
                // Only the SMS and share layouts get the touch listener, which drives their
                // pressed highlight through the selected state.
                smsLyt.setOnTouchListener(this);
                shareLyt.setOnTouchListener(this);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Guards against adding the same observer again on each resume.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }

            // The provider and its listener are created once; start runs on every resume to match
            // the stop in onPause and onStop.
            if (locationProvider == null) {
                locationProvider = new LocationProvider(context);
                LocationProvider.LocationProviderListener listener = getLocationProviderListener();
                locationProvider.setListener(listener);
            }
            locationProvider.start();
            // Draws the clock at once; the runnable then re-posts itself every second.
            currentTimeHandler.post(currentTimeRunnable);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // onStop repeats these same two calls after onPause, so stop and removeCallbacks must
            // tolerate being called twice.
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * A Handler made with no arguments uses the looper of the thread that constructs the fragment,
     * so the clock runnable runs on that thread.
     */
    private Handler currentTimeHandler = new Handler();
    /**
     * Picks date index 0 when the date-format setting equals monthDayDate and index 1 otherwise.
     * Time uses indices 0 (GMT) and 2 (local) for the 24-hour setting, and 1 and 3 otherwise.
     */
    private Runnable currentTimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String date;
                String time;
                String localTime;
                date = context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate)) ?
                        context.methods.getDayInfo()[0] : context.methods.getDayInfo()[1];
                date = context.methods.getWeekDay() + " " + date;

                if (context.configSettings.getTimeFormat().equals(context.getResources().getString(R.string.hour24Time))) {
                    time = context.methods.getTimeInfo()[0];
                    localTime = context.methods.getTimeInfo()[2];
                } else {
                    time = context.methods.getTimeInfo()[1];
                    localTime = context.methods.getTimeInfo()[3];
                }

                dateTxt.setText(date);
                gmtTxt.setText("GMT " + time);
                localTxt.setText("Local " + localTime);

                // The re-post sits inside the try, so an exception stops the clock until the next
                // onResume posts it again.
                currentTimeHandler.postDelayed(this, 1000);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        LocationProvider.LocationProviderListener listener = new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    savedLocation = location;
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    // Truncates to six decimals using floor, which rounds toward negative
                    // infinity: 45.1234567 gives 45.123456, but -73.9876543 gives -73987654.3,
                    // floored to -73987655, so -73.987655, moving away from zero.
                    double flooredLat = Math.floor(lat * 1000000) / 1000000;
                    double flooredLng = Math.floor(lng * 1000000) / 1000000;

                    // Latitude and longitude are joined by four spaces; the boolean argument is
                    // true for latitude and false for longitude.
                    String decDegs = CoordinateConverter.decDegs(flooredLat) + "    " + CoordinateConverter.decDegs(flooredLng);
                    String decDegsMicro = CoordinateConverter.decDegsMicro(flooredLat, true) + "    " + CoordinateConverter.decDegsMicro(flooredLng, false);
                    String decMins = CoordinateConverter.decMins(flooredLat, true) + "    " + CoordinateConverter.decMins(flooredLng, false);
                    String degMinSecs = CoordinateConverter.degMinSecs(flooredLat, true) + "    " + CoordinateConverter.degMinSecs(flooredLng, false);
                    String decMinSecs = CoordinateConverter.decMinSecs(flooredLat, true) + "    " + CoordinateConverter.decMinSecs(flooredLng, false);
                    String utm = CoordinateConverter.utmFromLatLon(flooredLat, flooredLng);
                    String mgrs = CoordinateConverter.mgrsFromLatLon(flooredLat, flooredLng);

                    decDegsTxt.setText(decDegs);
                    decDegsMicroTxt.setText(decDegsMicro);
                    decMinsTxt.setText(decMins);
                    degMinSecsTxt.setText(degMinSecs);
                    decMinsSecsTxt.setText(decMinSecs);
                    utmTxt.setText(utm);
                    mgrsTxt.setText(mgrs);

                    // Accuracy, altitude and speed come from the full fix, not from the truncated
                    // coordinates.
                    setGpsInfoValues(location);

                    // The array carries the reply message, so the weather result comes back to the
                    // observer as GetWeatherGPSInfoDone.
                    if (!isWeatherDefined) {
                        isWeatherDefined = true;
                        errorLyt.setVisibility(View.GONE);
                        weatherLyt.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        Object[] latlng = {flooredLat, flooredLng, Enums.LiveDataMsg.GetWeatherGPSInfoDone};
                        context.scheduleTask(Enums.LiveDataMsg.GetWeather, latlng);
                    }

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        };
        return listener;
    }

    /**
     * Builds the share text from what the views currently show, so it matches the last drawn
     * values. If savedLocation is null, the final line throws, the exception is recorded, and the
     * text built up to the map heading is returned.
     */
    private String prepareText() {
        String text = "";
        try {
            String date = context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate)) ?
                    context.methods.getDayInfoWithName()[0] : context.methods.getDayInfoWithName()[1];
            text = "Location: " + utmTxt.getText() + " UTM" + "\n";

            text += "Time: " + gmtTxt.getText() + "  " + localTxt.getText() + "\n";
            text += "Date: " + date + "\n";
            text += "Altitude: " + altitudeTxt.getText() + " " + altitudeUnitTxt.getText().toString().toLowerCase() + "\n";
            text += "\n";
            text += "Google maps link:" + "\n";
            // Uses the fix's full-precision coordinates rather than the truncated ones shown in
            // the views.
            text += "https://google.com/maps/place/" + savedLocation.getLatitude() + "," + savedLocation.getLongitude();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return text;
    }

    /**
     * Acts only after a failed fetch (flag false) and once a fix exists. Unlike the first request,
     * it sends untruncated coordinates.
     */
    private void retryToGetWeather() {
        try {
            if (!isWeatherDefined && savedLocation != null) {
                isWeatherDefined = true;
                errorLyt.setVisibility(View.GONE);
                weatherLyt.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                Object[] latlng = {savedLocation.getLatitude(), savedLocation.getLongitude(), Enums.LiveDataMsg.GetWeatherGPSInfoDone};
                context.scheduleTask(Enums.LiveDataMsg.GetWeather, latlng);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Converts the fix from meters and meters per second. Metric multiplies speed by 3.6 to get
     * km/h. Imperial multiplies lengths by 3.28084 for feet and speed by 2.23694 for mph. Any
     * other unit setting multiplies lengths by 1.09362 for yards and speed by 3937.01 for yards
     * per hour.
     */
    private void setGpsInfoValues(Location location) {
        try {
            String accTxt, altTxt, speedTxt, altUnitTxt, speedUnitTxt;

            // Accuracy is cast to int first, so metric shows whole meters, while the other units
            // multiply that int by a double: 12.7 m becomes 12, then 12 × 3.28084 = 39.37008 ft,
            // shown untrimmed.
            int accuracy = (int) location.getAccuracy();
            double altitude = location.getAltitude();
            double speed = location.getSpeed();

            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                accTxt = String.valueOf(accuracy);
                altTxt = String.valueOf(altitude);
                speed = speed * 3.6;
                speedTxt = String.valueOf(speed);
                altUnitTxt = "M";
                speedUnitTxt = "KPH";
            } else if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.imperial))) {
                accTxt = String.valueOf(accuracy * 3.28084);
                altTxt = String.valueOf(altitude * 3.28084);
                speed = speed * 2.23694;
                speedTxt = String.valueOf(speed);
                altUnitTxt = "FT";
                speedUnitTxt = "MPH";
            } else {
                accTxt = String.valueOf(accuracy * 1.09362);
                altTxt = String.valueOf(altitude * 1.09362);
                speed = speed * 3937.01;
                speedTxt = String.valueOf(speed);
                altUnitTxt = "YD";
                speedUnitTxt = "YD/H";
            }

            // Cuts the text to one decimal by truncating, not rounding: "123.456" has the dot at
            // index 3, and substring(0, 5) gives "123.4".
            if (altTxt.contains(".")) {
                int index = altTxt.indexOf(".");
                altTxt = altTxt.substring(0, (index + 2));
            }

            if (speedTxt.contains(".")) {
                int index = speedTxt.indexOf(".");
                speedTxt = speedTxt.substring(0, (index + 2));
            }

            // The accuracy value is labelled with the altitude unit.
            accuracyTxt.setText(accTxt + " " + altUnitTxt);
            altitudeTxt.setText(altTxt);
            // "this." is needed because local strings with the same names shadow the view fields.
            this.speedTxt.setText(speedTxt);
            altitudeUnitTxt.setText(altUnitTxt);
            this.speedUnitTxt.setText(speedUnitTxt);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Treats the weather values as Fahrenheit, mph and miles: metric converts them and any other
     * setting shows them as they are. For example, 77 °F gives (77 − 32) × 5 / 9 = 25. A wind of
     * 10 gives (int)(10 × 1.6) = "16 kmh", and a visibility of 10 gives "16.0 km".
     */
    private void setWeatherInfo(WeatherInfo savedWeatherInfo) {
        try {
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                picasso.load(R.drawable.sv_celsius_icon).into(tmpUnitImg);
                currentTmp.setText(String.valueOf((savedWeatherInfo.currTemp - 32) * 5 / 9));
                lowTmp.setText(((savedWeatherInfo.lowTemp - 32) * 5 / 9) + "°");
                highTmp.setText(((savedWeatherInfo.highTemp - 32) * 5 / 9) + "°");
                windTxt.setText(((int) ((double) savedWeatherInfo.windSpeed * 1.6) + " kmh"));
                visibilityTxt.setText(((double) savedWeatherInfo.visibility * 1.6) + " km");
            } else {
                picasso.load(R.drawable.sv_fahrenheit_icon).into(tmpUnitImg);
                currentTmp.setText(String.valueOf(savedWeatherInfo.currTemp));
                lowTmp.setText(savedWeatherInfo.lowTemp + "°");
                highTmp.setText(savedWeatherInfo.highTemp + "°");
                windTxt.setText(savedWeatherInfo.windSpeed + " mph");
                visibilityTxt.setText(savedWeatherInfo.visibility + " mil");
            }

            // Shrinks the last three characters to 60 % size, which covers "kmh", "mph", "mil", or
            // " km" with its space. Text shorter than three characters throws here and is
            // recorded.
            SpannableString spannableString = new SpannableString(windTxt.getText());
            spannableString.setSpan(new RelativeSizeSpan(0.6f),
                    spannableString.length() - 3, spannableString.length(), 0);
            windTxt.setText(spannableString);

            spannableString = new SpannableString(visibilityTxt.getText());
            spannableString.setSpan(new RelativeSizeSpan(0.6f),
                    spannableString.length() - 3, spannableString.length(), 0);
            visibilityTxt.setText(spannableString);

            // The sunrise and sunset strings have their last two characters drawn at 70 % size.
            spannableString = new SpannableString(savedWeatherInfo.sunSet);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), spannableString.length() - 2,
                    spannableString.length(), 0);
            sunSetTxt.setText(spannableString);

            spannableString = new SpannableString(savedWeatherInfo.sunRise);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), spannableString.length() - 2,
                    spannableString.length(), 0);
            sunRiseTxt.setText(spannableString);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Disables the tapped view so repeated taps are ignored; the finally block re-enables
            // it 200 ms later whether or not the action succeeded.
            v.setEnabled(false);
            String text;
            switch (v.getId()) {
                case R.id.gpsInfoSMSLyt:
                    text = prepareText();
                    // SMS and share both hand the prepared text to the activity's scheduleTask,
                    // tagged with the matching message.
                    context.scheduleTask(Enums.LiveDataMsg.SMS, text);
                    break;

                case R.id.gpsInfoShareLyt:
                    text = prepareText();
                    context.scheduleTask(Enums.LiveDataMsg.Share, text);
                    break;

                case R.id.gpsInfoSettingsLyt:
                    // The settings image is marked selected and handed to the dialog; the dialog
                    // is created on the first tap and reused afterwards.
                    settingsImg.setSelected(true);
                    if (settingsGPSInfoFrg == null)
                        settingsGPSInfoFrg = new SettingsGPSInfoFrg(settingsImg);
                    settingsGPSInfoFrg.show(getFragmentManager(), "nav_settings_gps_info");
                    break;

                case R.id.gpsInfoRetryBtn:
                    retryToGetWeather();
                    break;
            }
            // Sent after every click that gets this far, whichever button it was, including retry.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    v.setEnabled(true);
                }
            }, 200);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.gpsInfoSMSLyt || v.getId() == R.id.gpsInfoShareLyt) {
            // Returning false below leaves the event unconsumed, so the click listener still runs
            // after this highlight handling.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    v.setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:
                    v.setSelected(false);
                    break;
            }
        }
        return false;
    }
}
