/*
 * Shows a top-anchored dialog for one dropped map pin, with its coordinates in several formats, a
 * live day and clock readout, and weather, address and altitude fetched in the background. setInfo
 * must run before the dialog is shown, because every request and coordinate string reads
 * crossPointLocation. On the first onResume after setInfo, the fragment fills in the coordinates
 * and asks the host activity's scheduleTask for three lookups, each tagged with a reply message.
 * The fragment observes the activity's shared TaskInfo LiveData once and matches those tags to
 * update its views. onCreateDialog starts a one-second clock and hides the caller's layout 500 ms
 * later; onDismiss stops both runnables and restores that layout.
 */
package com.dordevex.smarttools.nova.streetview.droppedPinInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.common.CoordinateConverter;
import com.dordevex.smarttools.nova.streetview.common.Enums;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.dordevex.smarttools.nova.streetview.model.WeatherInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

public class DroppedPinInfoFrg extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    //region Variables
    private StreetViewMainActivity context;
    /**
     * Created in onCreateDialog; the observer checks that it is showing before touching any view,
     * so results that arrive after dismissal are dropped.
     */
    private Dialog dialog;
    /**
     * Set only by setInfo; it stays null until then, and setDefaults, prepareToGetInfo,
     * prepareText and the retry path all dereference it.
     */
    private LatLng crossPointLocation;
    /**
     * navigatedPinInfoLyt belongs to the caller and is hidden and restored by this fragment;
     * navigatedPinInfoDlgLyt is a view inside the dialog that dismisses it when clicked.
     */
    private LinearLayout navigatedPinInfoLyt, navigatedPinInfoDlgLyt;
    private TextView dayTxt, localTime, gmtTime, address, streetViewVersion, currentTmp, lowTmp, highTmp, windTxt, visibilityTxt, sunSetTxt, sunRiseTxt, pressureTxt, altitudeTxt;
    private TextView decDegsTxt, decMinsTxt, degMinSecsTxt, mgrsTxt;

    private LinearLayout weatherLyt, errorLyt;
    private ProgressBar progressBar;
    private ImageView crossPointTmpUnitImg;
    private Button crossPointRetryBtn;
    private LinearLayout shareLyt;

    /**
     * Lets setDefaults and prepareToGetInfo run once per setInfo call instead of on every resume;
     * onResume clears it and setInfo sets it again.
     */
    private boolean sendRequests = true;
    private Picasso picasso = Picasso.get();
    //endregion
    //region Observers
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        // Switches on the reply tag that prepareToGetInfo or onClick attached to each request;
        // other messages on the same LiveData match no case and are ignored.
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case GetWeatherDroppedPinDone:
                        if (dialog != null && dialog.isShowing()) {
                            // Anything other than a WeatherInfo, including null data, hides the
                            // weather panel and shows the error panel with its retry button.
                            if (taskInfo.data instanceof WeatherInfo) {
                                progressBar.setVisibility(View.GONE);
                                weatherLyt.setVisibility(View.VISIBLE);
                                WeatherInfo weatherInfo = (WeatherInfo) taskInfo.data;
                                setCrossPointWeatherInfo(weatherInfo);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                weatherLyt.setVisibility(View.INVISIBLE);
                                errorLyt.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case GetAddressCrossPointDone:
                        if (taskInfo.data instanceof String) {
                            if (dialog != null && dialog.isShowing()) {
                                String addressText = (String) taskInfo.data;
                                // A red address marks a failed lookup; onClick re-requests the
                                // address only when the text equals this exact phrase.
                                if (addressText.contains("No connection")) {
                                    address.setTextColor(Color.RED);
                                } else {
                                    address.setTextColor(context.getResources().getColor(R.color.white));
                                }
                                address.setText((addressText));
                            }
                        }
                        break;
                    case GetAltitudeDroppedPinDone:
                        // The altitude arrives boxed as a Double; a NaN value is shown as "N/A" by
                        // setAltitudeInfo, which the retry button then detects.
                        if (taskInfo.data instanceof Double) {
                            if (dialog != null && dialog.isShowing()) {
                                Double result = (Double) taskInfo.data;
                                setAltitudeInfo(result);
                            }
                        }
                        break;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };
    //endregion
    //region Handlers and Runnables

    Handler navigatedPinInfoLytHandler = new Handler();
    /**
     * Posted 500 ms after the dialog is created; onDismiss removes it if it is still pending and
     * makes the caller's layout visible again either way.
     */
    Runnable navigatedPinInfoLytRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (navigatedPinInfoLyt != null) {
                    navigatedPinInfoLyt.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    private Handler timeHandler = new Handler();
    /**
     * Reposts itself every 1000 ms until onDismiss removes it. getDayInfo index 0 is used for the
     * month-day setting and index 1 otherwise; getTimeInfo indexes 0 and 2 are used for 24-hour
     * time and 1 and 3 otherwise, GMT first and then local. An exception skips the repost, so the
     * clock then stops ticking.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String day;
                // [0] = GMT time, [1] = local time
                String[] crossPointTime = new String[2];

                if (context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate))) {
                    day = context.methods.getDayInfo()[0];
                } else {
                    day = context.methods.getDayInfo()[1];
                }
                if (context.configSettings.getTimeFormat().equals(context.getResources().getString(R.string.hour24Time))) {
                    crossPointTime[0] = context.methods.getTimeInfo()[0];
                    crossPointTime[1] = context.methods.getTimeInfo()[2];
                } else {
                    crossPointTime[0] = context.methods.getTimeInfo()[1];
                    crossPointTime[1] = context.methods.getTimeInfo()[3];
                }
                dayTxt.setText(day);
                localTime.setText(crossPointTime[1]);
                gmtTime.setText(crossPointTime[0]);
                dayTxt.setText(day);
                localTime.setText(crossPointTime[1]);
                gmtTime.setText(crossPointTime[0]);
                timeHandler.postDelayed(this, 1000);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    };

    //endregion
    //region Functions and Events

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The host must be a StreetViewMainActivity; with any other host the cast fails, the
            // exception is only recorded, and context stays null for every later call.
            this.context = (StreetViewMainActivity) context;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Takes the altitude in metres, as the metric branch shows it unconverted. The imperial
     * setting multiplies by 3.28084 to get feet and any other setting multiplies by 1.09361 to get
     * yards. The string is cut, not rounded, to one decimal: 123.456 m shows "123.4 M", and 100 m
     * in imperial gives 328.084, shown as "328.0 FT".
     */
    private void setAltitudeInfo(double altitude) {
        try {
            if (Double.isNaN(altitude)) {
                altitudeTxt.setText("N/A");
            } else {
                String altitudeStr, altitudeUnit;
                if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                    altitudeStr = String.valueOf(altitude);
                    altitudeUnit = "M";
                } else if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.imperial))) {
                    altitudeStr = String.valueOf(altitude * 3.28084);//to Feet
                    altitudeUnit = "FT";
                } else {
                    altitudeStr = String.valueOf(altitude * 1.09361);//to Yards
                    altitudeUnit = "YD";
                }
                // indexOf(".") + 2 keeps exactly one digit after the point; a value without a
                // point is left as it is.
                if (altitudeStr.contains(".")) {
                    altitudeStr = altitudeStr.substring(0, altitudeStr.indexOf(".") + 2);
                }
                Spannable altitudeSpan = new SpannableString(altitudeStr + " " + altitudeUnit);
                // Shrinks the last two characters to 60%; that is "FT" or "YD", or " M" with its
                // leading space for metric.
                altitudeSpan.setSpan(new RelativeSizeSpan(0.6f), altitudeSpan.length() - 2, altitudeSpan.length(), 0);
                altitudeTxt.setText(altitudeSpan);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds the share text mostly from what the views currently show, so pending or failed
     * lookups appear as empty, "N/A" or "No connection". If something throws, it returns whatever
     * was built so far, which may be the empty string.
     */
    private String prepareText() {
        String finalTxt = "";
        try {
            String utm = CoordinateConverter.utmFromLatLon(crossPointLocation.latitude, crossPointLocation.longitude );
            String day = "";
            // Uses the same date-format rule as the clock, index 0 for month-day and 1 otherwise,
            // but reads getDayInfoWithName.
            if (context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate)))
                day = context.methods.getDayInfoWithName()[0];
            else
                day = context.methods.getDayInfoWithName()[1];

            finalTxt = address.getText() + "\n";
            finalTxt += "\n";
            finalTxt += "Location " + utm + " UTM\n";
            finalTxt += "Time: GMT " + gmtTime.getText() + " Local " + localTime.getText() + "\n";
            finalTxt += "Date: " + day + "\n";
            finalTxt += "Altitude: " + altitudeTxt.getText() + "\n";
            finalTxt += "\n";
            finalTxt += "Google maps link:\n";
            // The place link uses the raw decimal latitude and longitude joined by a comma, not
            // any of the formatted strings.
            finalTxt += "https://google.com/maps/place/" + crossPointLocation.latitude+","+crossPointLocation.longitude;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return finalTxt;
    }

    /**
     * Treats WeatherInfo as Fahrenheit, mph, miles and inches of mercury, because only the metric
     * branch converts. Temperatures use (F - 32) * 5 / 9, so 77 becomes 25. Wind is multiplied by
     * 1.6 and truncated to an int, so 10 mph shows "16 kmh". Pressure is multiplied by 33.864 to
     * get millibars. Every non-metric setting, including yards, falls into the else branch and
     * shows the raw values.
     */
    private void setCrossPointWeatherInfo(WeatherInfo weatherInfo) {
        try {
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                picasso.load(R.drawable.sv_celsius_icon).into(crossPointTmpUnitImg);
                currentTmp.setText(String.valueOf(((weatherInfo.currTemp - 32) * 5) / 9));
                lowTmp.setText((((weatherInfo.lowTemp - 32) * 5) / 9) + "°");
                highTmp.setText((((weatherInfo.highTemp - 32) * 5) / 9) + "°");
                windTxt.setText(((int) (weatherInfo.windSpeed * 1.6)) + " kmh");
                visibilityTxt.setText((weatherInfo.visibility * 1.6) + " km");
                String pressure = String.valueOf(weatherInfo.pressure * 33.864);
                if (pressure.contains(".")) {
                    // Keeps at most three digits after the point; Math.min stops substring from
                    // running past the end when there are fewer.
                    pressure = pressure.substring(0, Math.min(pressure.indexOf(".") + 4, pressure.length()));
                }
                Spannable pressureSpan = new SpannableString(pressure + " mbar");
                // The last four characters are "mbar", shrunk to 80%.
                pressureSpan.setSpan(new RelativeSizeSpan(0.8f), pressureSpan.length() - 4, pressureSpan.length(), 0);
                pressureTxt.setText(pressureSpan);
            } else {
                picasso.load(R.drawable.sv_fahrenheit_icon).into(crossPointTmpUnitImg);
                currentTmp.setText(String.valueOf(weatherInfo.currTemp));
                lowTmp.setText(weatherInfo.lowTemp + "°");
                highTmp.setText(weatherInfo.highTemp + "°");
                windTxt.setText(weatherInfo.windSpeed + " mph");
                visibilityTxt.setText(weatherInfo.visibility + " mil");
                String pressure = String.valueOf(weatherInfo.pressure);
                Spannable pressureSpan = new SpannableString(pressure + " inch hg");
                // The last seven characters are exactly "inch hg".
                pressureSpan.setSpan(new RelativeSizeSpan(0.8f), pressureSpan.length() - 7, pressureSpan.length(), 0);
                pressureTxt.setText(pressureSpan);
            }
            // Shared by both branches: it shrinks the last three characters, which are "kmh" or
            // "mph" for wind and " km" or "mil" for visibility.
            Spannable windSpan = new SpannableString(windTxt.getText());
            windSpan.setSpan(new RelativeSizeSpan(0.6f), windSpan.length() - 3, windSpan.length(), 0);
            windTxt.setText(windSpan);


            Spannable visibilitySpan = new SpannableString(visibilityTxt.getText());
            visibilitySpan.setSpan(new RelativeSizeSpan(0.6f), visibilitySpan.length() - 3, visibilitySpan.length(), 0);
            visibilityTxt.setText(visibilitySpan);

            // Shrinks the final two characters of the supplied sunset and sunrise strings. A
            // string shorter than two characters makes setSpan throw, which skips the rest and
            // records the exception.
            Spannable sunSetSpan = new SpannableString(weatherInfo.sunSet);
            sunSetSpan.setSpan(new RelativeSizeSpan(0.7f), sunSetSpan.length() - 2, sunSetSpan.length(), 0);
            sunSetTxt.setText(sunSetSpan);

            Spannable sunRiseSpan = new SpannableString(weatherInfo.sunRise);
            sunRiseSpan.setSpan(new RelativeSizeSpan(0.7f), sunRiseSpan.length() - 2, sunRiseSpan.length(), 0);
            sunRiseTxt.setText(sunRiseSpan);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Hides the Street View label when either the month or the year string is empty. It then shows
     * the pin in four formats; the boolean passed to decMins and degMinSecs is true for latitude
     * and false for longitude.
     */
    private void setDefaults() {
        try {
            String month = context.methods.getMonth();
            String year = context.methods.getYear();
            if (!(month.equals("") || year.equals("")))
                streetViewVersion.setText("Street View - " + month + " " + year);
            else
                streetViewVersion.setVisibility(View.GONE);

            String decDegs = CoordinateConverter.decDegs(crossPointLocation.latitude) + "    " + CoordinateConverter.decDegs(crossPointLocation.longitude);
            String decMins = CoordinateConverter.decMins(crossPointLocation.latitude, true) + "    " + CoordinateConverter.decMins(crossPointLocation.longitude, false);
            String degMinSecs = CoordinateConverter.degMinSecs(crossPointLocation.latitude, true) + "    " + CoordinateConverter.degMinSecs(crossPointLocation.longitude, false);
            String mgrs = CoordinateConverter.mgrsFromLatLon(crossPointLocation.latitude, crossPointLocation.longitude );

            decDegsTxt.setText(decDegs);
            decMinsTxt.setText(decMins);
            degMinSecsTxt.setText(degMinSecs);
            mgrsTxt.setText(mgrs);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Sends three independent lookups through the activity, each array ending with the tag that
     * taskInfoObserver will match. Weather takes the latitude and longitude as separate values,
     * while address and altitude take the LatLng itself.
     */
    private void prepareToGetInfo() {
        try {
            // Get Weather
            Object[] weatherRequest = {crossPointLocation.latitude, crossPointLocation.longitude, Enums.LiveDataMsg.GetWeatherDroppedPinDone};
            context.scheduleTask(Enums.LiveDataMsg.GetWeather, weatherRequest);

            // Get Address
            Object[] addressRequest = {crossPointLocation, Enums.LiveDataMsg.GetAddressCrossPointDone};
            context.scheduleTask(Enums.LiveDataMsg.GetAddress, addressRequest);

            //Get Altitude
            Object[] altitudeRequest = {crossPointLocation, Enums.LiveDataMsg.GetAltitudeDroppedPinDone};
            context.scheduleTask(Enums.LiveDataMsg.GetAltitude, altitudeRequest);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title, a transparent background and no dimming behind the window, so only the
        // inflated layout is drawn over the screen.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.sv_fragment_dropped_pin_info);

        // Copies the current window attributes first, so only the width, height and gravity set
        // below change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(lp);

        try {

            navigatedPinInfoDlgLyt = dialog.findViewById(R.id.droppedPinInfoNavigatedPinInfoLyt);
            dayTxt = dialog.findViewById(R.id.droppedPinInfoDayTxt);
            localTime = dialog.findViewById(R.id.droppedPinInfoLocalTimeTxt);
            gmtTime = dialog.findViewById(R.id.droppedPinInfoGMTTimeTxt);
            address = dialog.findViewById(R.id.droppedPinInfoAddress);
            streetViewVersion = dialog.findViewById(R.id.droppedPinInfoStreetViewVersion);
            currentTmp = dialog.findViewById(R.id.droppedPinInfoCurrentTmp);
            lowTmp = dialog.findViewById(R.id.droppedPinInfoLowTmp);
            highTmp = dialog.findViewById(R.id.droppedPinInfoHighTmp);
            windTxt = dialog.findViewById(R.id.droppedPinInfoWind);
            visibilityTxt = dialog.findViewById(R.id.droppedPinInfoVisibility);
            sunSetTxt = dialog.findViewById(R.id.droppedPinInfoSunSetTxt);
            sunRiseTxt = dialog.findViewById(R.id.droppedPinInfoSunRiseTxt);
            crossPointTmpUnitImg = dialog.findViewById(R.id.droppedPinInfoTmpUnitImg);
            pressureTxt = dialog.findViewById(R.id.droppedPinInfoPressureTxt);
            altitudeTxt = dialog.findViewById(R.id.droppedPinInfoAltitudeTxt);

            weatherLyt = dialog.findViewById(R.id.droppedPinInfoWeatherLyt);
            errorLyt = dialog.findViewById(R.id.droppedPinInfoErrorLyt);
            progressBar = dialog.findViewById(R.id.droppedPinInfoWeatherProgressBar);
            crossPointRetryBtn = dialog.findViewById(R.id.droppedPinInfoRetryBtn);

            shareLyt = dialog.findViewById(R.id.droppedPinInfoShareLyt);

            decDegsTxt = dialog.findViewById(R.id.droppedPinInfoDecDegsTxt);
            decMinsTxt = dialog.findViewById(R.id.droppedPinInfoDecMinsTxt);
            degMinSecsTxt = dialog.findViewById(R.id.droppedPinInfoDegMinSecsTxt);
            mgrsTxt = dialog.findViewById(R.id.droppedPinInfoMGRSTxt);

            // Only the share layout gets a touch listener, which gives it a pressed look; all
            // three views route their clicks to onClick.
            navigatedPinInfoDlgLyt.setOnClickListener(this);
            crossPointRetryBtn.setOnClickListener(this);
            shareLyt.setOnClickListener(this);
            shareLyt.setOnTouchListener(this);

            // The clock starts at once, while the caller's layout is hidden only after the 500 ms
            // delay.
            timeHandler.post(timeRunnable);
            navigatedPinInfoLytHandler.postDelayed(navigatedPinInfoLytRunnable, 500);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return dialog;
    }

    @Override
    public void onClick(final View view) {
        try {
            view.setEnabled(false);
            switch (view.getId()) {
                case R.id.droppedPinInfoNavigatedPinInfoLyt:
                    dialog.dismiss();
                    break;
                case R.id.droppedPinInfoRetryBtn:
                    // Shows the spinner in place of the error panel until the new weather reply
                    // reaches the observer.
                    errorLyt.setVisibility(View.GONE);
                    weatherLyt.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    // Get weather
                    Object[] weatherRequest = {crossPointLocation.latitude, crossPointLocation.longitude, Enums.LiveDataMsg.GetWeatherDroppedPinDone};
                    context.scheduleTask(Enums.LiveDataMsg.GetWeather, weatherRequest);

                    // Get address
                    if (address.getText().toString().equals("No connection")) {
                        address.setText("");
                        Object[] addressRequest = {crossPointLocation, Enums.LiveDataMsg.GetAddressCrossPointDone};
                        context.scheduleTask(Enums.LiveDataMsg.GetAddress, addressRequest);
                    }

                    //Get altitude
                    if (altitudeTxt.getText().toString().equals("N/A")) {
                        altitudeTxt.setText("");
                        Object[] altitudeRequest = {crossPointLocation, Enums.LiveDataMsg.GetAltitudeDroppedPinDone};
                        context.scheduleTask(Enums.LiveDataMsg.GetAltitude, altitudeRequest);
                    }
                    break;
                case R.id.droppedPinInfoShareLyt:
                    String finalTxt = prepareText();
                    // The share text is handed to the activity as a Share task rather than sent
                    // from here.
                    context.scheduleTask(Enums.LiveDataMsg.Share, finalTxt);
                    break;
            }
            // Sent after every handled click, dismissal included, as a local broadcast within the
            // app.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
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
    public void onDismiss(DialogInterface dialog) {
        // Removing the pending hide runnable before restoring visibility keeps the caller's layout
        // from being hidden after the dialog is gone.
        try {
            super.onDismiss(dialog);
            navigatedPinInfoLytHandler.removeCallbacks(navigatedPinInfoLytRunnable);
            // The caller's layout, when setInfo passed one, is restored before the clock is
            // stopped.
            if (navigatedPinInfoLyt != null) {
                navigatedPinInfoLyt.setVisibility(View.VISIBLE);
            }
            timeHandler.removeCallbacks(timeRunnable);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Cached so that observe runs only once across repeated resumes; the observer is bound to the
     * activity's lifecycle, not to this fragment's.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                // Because the activity is the lifecycle owner, the observer stays registered after
                // dismissal; the isShowing checks in onChanged keep it from updating views then.
                taskInfoChanged.observe(context, taskInfoObserver);
            }

            // Runs after the dialog views exist, since onCreateDialog has already bound them by
            // the time the fragment resumes.
            if (sendRequests) {
                sendRequests = false;
                setDefaults();
                prepareToGetInfo();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Marks the share layout selected on press and clears it on release, for visual feedback.
        // Returning false lets the normal click still reach onClick.
        switch (view.getId()) {
            case R.id.droppedPinInfoShareLyt:
                int action = motionEvent.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        view.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setSelected(false);
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Must be called before the dialog is shown. navigatedPinInfoLyt may be null, which the hide
     * and restore steps check. Setting sendRequests again makes the next onResume fill in the
     * coordinates and fetch weather, address and altitude for the new location.
     */
    public void setInfo(LatLng droppedPinLocation, LinearLayout navigatedPinInfoLyt) {
        try {
            this.crossPointLocation = droppedPinLocation;
            this.navigatedPinInfoLyt = navigatedPinInfoLyt;
            this.sendRequests = true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    //endregion
}
