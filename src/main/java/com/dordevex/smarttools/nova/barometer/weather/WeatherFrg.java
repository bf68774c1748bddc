/*
 * Shows current weather for the device location inside a fragment whose host must be LiActivity.
 * In onResume it subscribes to the activity's task LiveData and starts a LocationProvider. The
 * first fix, while no request is pending, opens a progress dialog and schedules a GetWeather task
 * with rounded coordinates. A GetWhetherDone message either renders the returned WeatherInfo and
 * stops location updates, or shows the error layout and clears the pending flag so a location fix
 * or the retry button can ask again. Unit-change messages redraw from the cached result, and a
 * self-reposting handler refreshes the clock text every second while the fragment is resumed.
 */
package com.dordevex.smarttools.nova.barometer.weather;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.dordevex.smarttools.nova.streetview.model.WeatherInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WeatherFrg extends Fragment implements View.OnClickListener {
    private LiActivity context;
    private TextView currentTimeTxt, updateTimeTxt, currentTempTxt, highTempTxt, lowTempTxt, chillTxt, windTxt, dirTxt, visibilityTxt, precipitationTxt,
            humidityTxt, pressureTxt, sunRiseTxt, sunSetTxt, pressureRisingTxt;
    private LinearLayout mainLyt, errorLyt;
    private Button retryBtn;
    /**
     * Last successful result, kept so UpdateUnits and UpdatePressureUnit can redraw without a new
     * request; null until the first success.
     */
    private WeatherInfo existWeatherInfo;
    /**
     * Non-null after the first onResume, which keeps later resumes from registering the observer a
     * second time.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    private View rootView;
    /**
     * Rounded coordinates of the latest fix; retry sends these as they are, so they are still 0.0
     * if no fix has arrived yet.
     */
    private double latitude, longitude;
    /**
     * True from the moment a request is scheduled; it blocks new requests from both location fixes
     * and retry, and only a failed result resets it to false.
     */
    private boolean isWeatherDefined = false;
    /**
     * Created lazily in onResume and kept for the fragment's life; started on every resume,
     * stopped on pause, on stop and after a successful result.
     */
    private LocationProvider locationProvider;

    //region Weather
    private LocationProvider.LocationProviderListener getLocationProviderListener() {
        LocationProvider.LocationProviderListener listener = new LocationProvider.LocationProviderListener() {
            @Override
            public void onUpdateLocation(Location location) {
                try {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    // drop every digit after the sixth decimal place
                    latitude = Math.floor(latitude * 1000000) / 1000000;
                    // Math.floor rounds toward negative infinity, so 45.1234567 becomes 45.123456
                    // but -45.1234567 becomes -45.123457.
                    longitude = Math.floor(longitude * 1000000) / 1000000;

                    // Later fixes only refresh latitude and longitude; they start no request while
                    // one is pending or a result is shown.
                    if (!isWeatherDefined) {
                        context.commonUtility.showMessageDialogForWeather();
                        isWeatherDefined = true;
                        // The coordinates travel as boxed doubles in latitude, longitude order.
                        context.scheduleTask(Enums.LiveDataMsg.GetWeather, new Object[]{latitude, longitude});
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        };

        return listener;
    }

    /**
     * Same request as the first-fix path, but it uses the last stored coordinates instead of a
     * fresh fix, and it does nothing while the flag is set.
     */
    private void retryToGetWeather() {
        try {
            if (!isWeatherDefined) {
                context.commonUtility.showMessageDialogForWeather();
                isWeatherDefined = true;
                context.scheduleTask(Enums.LiveDataMsg.GetWeather, new Object[]{latitude, longitude});
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                // The LiveData is shared with the activity, so messages with no case here are
                // ignored.
                switch (taskInfo.liveDataMsg) {
                    case GetWhetherDone:
                        // Data that is anything but a WeatherInfo, including null, counts as a
                        // failure.
                        if (taskInfo.data instanceof WeatherInfo) {
                            mainLyt.setVisibility(View.VISIBLE);
                            errorLyt.setVisibility(View.GONE);

                            // The flag stays true after success, so when onResume restarts the
                            // provider its fixes bring no new fetch, and the shown weather stays
                            // until a failure clears the flag.
                            locationProvider.stop();
                            WeatherInfo weatherInfo = (WeatherInfo) taskInfo.data;
                            existWeatherInfo = weatherInfo;
                            setWeatherInfo(weatherInfo);
                        } else {
                            mainLyt.setVisibility(View.GONE);
                            errorLyt.setVisibility(View.VISIBLE);
                            // Clearing the flag lets the next location fix or a retry tap schedule
                            // a new request.
                            isWeatherDefined = false;
                        }

                        // The dialog opened when the request was scheduled is closed on both
                        // outcomes.
                        context.commonUtility.closeWeatherDialog();
                        break;
                    case UpdateUnits:
                        if (existWeatherInfo == null) {
                            return;
                        }

                        setWeatherInfo(existWeatherInfo);
                        break;
                    case UpdatePressureUnit:
                        if (existWeatherInfo == null) return;

                        setPressure(existWeatherInfo.pressure);
                        break;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    /**
     * Source values are treated as Fahrenheit, mph and miles; the metric branch converts them, and
     * the English branch prints them unchanged.
     */
    private void setWeatherInfo(WeatherInfo info) {
        try {
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {//metric
                // Example: 50°F gives (50 - 32) * 5 / 9 = 10, shown as "10°C".
                SpannableString ss = new SpannableString((info.currTemp - 32) * 5 / 9 + "°C");
                // The span covers only the last character, so in "10°C" just the "C" is drawn at
                // 60% size.
                ss.setSpan(new RelativeSizeSpan(0.6f), ss.length() - 1, ss.length(), 0);
                currentTempTxt.setText(ss);
                highTempTxt.setText("H " + ((info.highTemp - 32) * 5 / 9) + "°");
                lowTempTxt.setText("L " + ((info.lowTemp - 32) * 5 / 9) + "°");


                // The int cast truncates, so 10 mph gives 16.0 and shows "16 kmh"; visibility
                // below gets no such cast.
                windTxt.setText((int) (info.windSpeed * 1.6) + " kmh");
                chillTxt.setText(((info.windChill - 32) * 5 / 9) + "° C");

                visibilityTxt.setText(info.visibility * 1.6 + " km");
            } else {//english
                SpannableString ss = new SpannableString(info.currTemp + "°F");
                ss.setSpan(new RelativeSizeSpan(0.6f), ss.length() - 1, ss.length(), 0);
                currentTempTxt.setText(ss);

                highTempTxt.setText("H " + info.highTemp + "°");
                lowTempTxt.setText("L " + info.lowTemp + "°");

                windTxt.setText(info.windSpeed + " mph");
                chillTxt.setText(info.windChill + "° F");

                visibilityTxt.setText(info.visibility + " mil");
            }

            precipitationTxt.setText(info.precipitation);
            // Compass text from the activity's helper, followed by the raw degrees.
            dirTxt.setText(context.methods.getDirection(info.windDir) + " " + info.windDir + "°");
            humidityTxt.setText(info.humidity + "%");
            pressureRisingTxt.setText("rising" + " (" + info.rising + ")");

            sunRiseTxt.setText(info.sunRise);
            sunSetTxt.setText(info.sunSet);

            String updateTime = context.methods.getWeatherUpdateDate(info.pubDate);
            updateTimeTxt.setText("Updated: " + updateTime + " Local Time");

            //pressure unit setting
            setPressure(info.pressure);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Reads the pressure unit setting on every call, so the UpdatePressureUnit message can redraw
     * this one field alone.
     */
    private void setPressure(double pressure) {
        try {
            int pressureUnit = context.configSettings.getPressureUnit();
            String unit = "", res;

            if (pressureUnit == 0) {
                unit = "hPa";
                res = String.valueOf((pressure) * 33.8639);
            } else if (pressureUnit == 1) {
                unit = "kPa";
                res = String.valueOf((pressure) * 3.38639);
            } else if (pressureUnit == 2) {
                unit = "mmHg";
                res = String.valueOf((pressure) * 25.4);
            } else if (pressureUnit == 3) {
                unit = "bar";
                // Each branch multiplies the pressure in inHg by a fixed factor. Unit 6 and any
                // unknown value fall through to inHg and show the number unchanged.
                res = String.valueOf((pressure) * 0.0338639);
            } else if (pressureUnit == 4) {
                unit = "mBar";
                res = String.valueOf((pressure) * 33.8639);
            } else if (pressureUnit == 5) {
                unit = "psi";
                res = String.valueOf((pressure) * 0.491154);
            } else {
                unit = "inHg";
                res = String.valueOf(pressure);
            }

            // Cuts to one decimal without rounding: 29.92 inHg in hPa is 1013.2078..., shown as
            // "1013.2 hPa".
            if (res.contains(".")) {
                res = res.substring(0, (res.indexOf(".") + 2));
            }

            pressureTxt.setText(res + " " + unit);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    //endregion

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The cast makes LiActivity a required host; any other activity throws here, the
            // exception is recorded and context stays null.
            this.context = (LiActivity) context;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // Disabling the view drops repeat taps; finally re-enables it after 200 ms even if the
            // retry or broadcast throws.
            view.setEnabled(false);

            if (view.getId() == R.id.weatherRetryBtn) {
                retryToGetWeather();
            }
            // The ad broadcast goes out for every click handled here, after any retry has been
            // scheduled.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            // new Handler() binds to the Looper of the calling thread, which for click callbacks
            // is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view and its bound fields are created once and returned again on later
        // calls, so the listener and view references are set up only the first time.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.li_fragment_weather, container, false);

                mainLyt = (LinearLayout) rootView.findViewById(R.id.weatherMainLyt);
                errorLyt = (LinearLayout) rootView.findViewById(R.id.weatherErrorLyt);
                retryBtn = (Button) rootView.findViewById(R.id.weatherRetryBtn);
                retryBtn.setOnClickListener(this);

                currentTimeTxt = (TextView) rootView.findViewById(R.id.weatherCurrentTimeTxt);
                updateTimeTxt = (TextView) rootView.findViewById(R.id.weatherUpdateTimeTxt);
                currentTempTxt = (TextView) rootView.findViewById(R.id.weatherCurrentTemp);
                highTempTxt = (TextView) rootView.findViewById(R.id.weatherHighTemp);
                lowTempTxt = (TextView) rootView.findViewById(R.id.weatherLowTemp);
                precipitationTxt = (TextView) rootView.findViewById(R.id.weatherPrecipitationTxt);
                windTxt = (TextView) rootView.findViewById(R.id.weatherWindTxt);
                chillTxt = (TextView) rootView.findViewById(R.id.weatherChillTxt);
                dirTxt = (TextView) rootView.findViewById(R.id.weatherDirTxt);
                humidityTxt = (TextView) rootView.findViewById(R.id.weatherHumidityTxt);
                pressureTxt = (TextView) rootView.findViewById(R.id.weatherPressureTxt);
                visibilityTxt = (TextView) rootView.findViewById(R.id.weatherVisibilityTxt);
                sunRiseTxt = (TextView) rootView.findViewById(R.id.weatherSunriseTxt);
                sunSetTxt = (TextView) rootView.findViewById(R.id.weatherSunsetTxt);
                pressureRisingTxt = (TextView) rootView.findViewById(R.id.weatherPressureRisingTxt);

            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();

            // Stops location updates and the clock loop; onStop repeats the same shutdown.
            locationProvider.stop();
            currentTimeHandler.removeCallbacks(currentTimeRunnable);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // The activity is the lifecycle owner, so the observer stays registered for the
                // activity's lifetime, not just the fragment's view.
                taskInfoChanged.observe(context, taskInfoObserver);
            }

            if (locationProvider == null) {
                locationProvider = new LocationProvider(context);
                LocationProvider.LocationProviderListener listener = getLocationProviderListener();
                locationProvider.setListener(listener);
            }
            // Runs on every resume and pairs with the stop in onPause.
            locationProvider.start();

            // Posting at once shows the clock right away; the runnable then reposts itself.
            currentTimeHandler.post(currentTimeRunnable);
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
     * Created when the fragment object is built, so it uses that thread's Looper.
     */
    private Handler currentTimeHandler = new Handler();
    private Runnable currentTimeRunnable = new Runnable() {
        public void run() {
            try {
                String day = context.methods.getWeekDay();
                // Only the first element of the day info array is shown.
                String date = context.methods.getDayInfo()[0];
                String time = context.methods.getHourInfo();
                currentTimeTxt.setText(day + ", " + date + " " + time);
                // The one-second loop ends through removeCallbacks in onPause or onStop; an
                // exception thrown before this line also ends it until the next onResume.
                currentTimeHandler.postDelayed(this, 1000);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };
}
