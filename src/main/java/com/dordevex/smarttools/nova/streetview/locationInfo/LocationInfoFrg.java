/*
 * Shows a top-anchored dialog with two tabs of details, one for a map point held as a LatLng and
 * one for the device Location, each with date and clock, address, coordinates in four notations,
 * altitude and weather. setInfo has to supply both places, the close-row height, an outside layout
 * and the dropped-pin set before the dialog is shown, because onCreateDialog and onResume read
 * them. On the first resume after setInfo the fragment fills the fields that need no network and
 * asks the host activity, through scheduleTask, for weather, address and altitude. Answers come
 * back through the activity's LiveData into taskInfoObserver, which writes them into the views. A
 * handler refreshes the clocks every second until dismissal, and the save, share and retry
 * controls feed the activity's pin library and task queue.
 */
package com.dordevex.smarttools.nova.streetview.locationInfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.common.CoordinateConverter;
import com.dordevex.smarttools.nova.streetview.common.Enums;
import com.dordevex.smarttools.nova.streetview.model.PinInfo;
import com.dordevex.smarttools.nova.streetview.model.PinsInfo;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.dordevex.smarttools.nova.streetview.model.WeatherInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Acts as its own click and touch listener, so onClick and onTouch dispatch on the id of every
 * control wired in onCreateDialog.
 */
public class LocationInfoFrg extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Host activity, set by the cast in onAttach; it supplies settings, date and time helpers, the
     * task queue and the pin library. If the cast fails, the exception is recorded and this field
     * stays null, so every later use of it fails inside its own try block.
     */
    private StreetViewMainActivity context;
    /**
     * Built in onCreateDialog; the observer reads its showing state to ignore results that arrive
     * while no dialog is up.
     */
    private Dialog dialog;
    /**
     * locationInfoLyt is not found in this dialog but handed in by setInfo; it is hidden shortly
     * after the dialog is created and made visible again on dismiss.
     */
    private LinearLayout locationInfoLyt, leftTabLyt, rightTabLyt, crossPointInfoLyt, yourLocationInfoLyt, closeLyt, closeBtn;
    private ImageView selectedTabImg, crossPointTmpUnitImg, yourLocationTmpUnitImg;
    private TextView crossPointDayTxt, crossPointLocalTime, crossPointGmtTime, crossPointAddress, crossPointStreetViewVersion, crossPointCurrentTmp, crossPointLowTmp, crossPointHighTmp,
            crossPointWindTxt, crossPointVisibilityTxt, crossPointSunSetTxt, crossPointSunRiseTxt, crossPointPressureTxt, crossPointAltitudeTxt, crossPointInfoPinsCount,
            crossPointDecDegsTxt, crossPointDecMinsTxt, crossPointDegMinSecsTxt, crossPointMGRSTxt,
            yourLocationDayTxt, yourLocationLocalTime, yourLocationGmtTime, yourLocationAddress, yourLocationStreetViewVersion, yourLocationCurrentTmp, yourLocationLowTmp,
            yourLocationHighTmp, yourLocationWindTxt, yourLocationVisibilityTxt, yourLocationSunSetTxt, yourLocationSunRiseTxt, yourLocationPressureTxt, yourLocationAltitudeTxt,
            yourLocationInfoDecDegsTxt, yourLocationInfoDecMinsTxt, yourLocationInfoDegMinSecsTxt, yourLocationInfoMGRSTxt;
    private LinearLayout crossPointWeatherLyt, crossPointErrorLyt, crossPointInfoSaveLyt, crossPointInfoShareLyt, yourLocationWeatherLyt, yourLocationErrorLyt,
            yourLocationInfoSaveLyt, yourLocationInfoShareLyt;
    private ProgressBar crossPointProgressBar, yourLocationProgressBar;
    private Button crossPointRetryBtn, yourLocationRetryBtn;
    /**
     * Map point shown on the left tab, set by setInfo; its altitude is fetched over the task
     * queue.
     */
    private LatLng crossPointLocation;
    /**
     * Device fix shown on the right tab; its altitude is read straight from the Location, not
     * fetched.
     */
    private Location yourLocation;
    /**
     * Pins dropped on the map; saving them adds this very object to the library and then points
     * the field at a fresh empty PinsInfo.
     */
    private PinsInfo pinsInfo;
    /**
     * Height in pixels given to the close row in onCreateDialog; it is still 0 if setInfo was not
     * called first.
     */
    private int closeLytHeight;
    /**
     * Set true by setInfo and cleared on the next resume, so defaults and lookups run once per
     * setInfo call rather than on every resume.
     */
    private boolean sendRequests = true;
    private Picasso picasso = Picasso.get();
    /**
     * Kept so the observer is attached only once, however often the fragment resumes.
     */
    private LiveData<TaskInfo> taskInfoChanged;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            // The cast makes this fragment usable only inside StreetViewMainActivity.
            this.context = (StreetViewMainActivity) context;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Receives every TaskInfo the activity publishes and acts only on the five reply messages that
     * prepareToGetInfo and retry request; anything else falls to default. The observer is never
     * removed, so each case first returns when the dialog is missing or hidden, leaving views
     * untouched for replies that arrive after dismissal.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case GetWeatherCrossPointDone:
                        if(dialog == null || !dialog.isShowing()) return;
                        // Any payload that is not a WeatherInfo, null included, counts as failure:
                        // the spinner goes, the weather block stays INVISIBLE so the layout keeps
                        // its space, and the error row with its retry button appears.
                        if(taskInfo.data instanceof WeatherInfo){
                            crossPointProgressBar.setVisibility(View.GONE);
                            crossPointWeatherLyt.setVisibility(View.VISIBLE);
                            WeatherInfo weatherInfo = (WeatherInfo)taskInfo.data;
                            setCrossPointWeatherInfo(weatherInfo);
                        }else{
                            crossPointProgressBar.setVisibility(View.GONE);
                            crossPointWeatherLyt.setVisibility(View.INVISIBLE);
                            crossPointErrorLyt.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Same handling as the map-point weather, aimed at the right tab's views.
                    case GetWeatherYourLocationDone:
                        if(dialog == null || !dialog.isShowing()) return;
                        if(taskInfo.data instanceof WeatherInfo){
                            yourLocationProgressBar.setVisibility(View.GONE);
                            yourLocationWeatherLyt.setVisibility(View.VISIBLE);
                            WeatherInfo weatherInfo = (WeatherInfo)taskInfo.data;
                            setYourLocationWeatherInfo(weatherInfo);
                        }else{
                            yourLocationProgressBar.setVisibility(View.GONE);
                            yourLocationWeatherLyt.setVisibility(View.INVISIBLE);
                            yourLocationErrorLyt.setVisibility(View.VISIBLE);
                        }
                        break;
                    case GetAddressCrossPointDone:
                        if(dialog == null || !dialog.isShowing()) return;
                        if(taskInfo.data instanceof String){
                            String address = (String)taskInfo.data;
                            // An address containing the failure text is painted red and any other
                            // one white, which also resets the colour after a successful retry.
                            if(address.contains("No connection")){
                                crossPointAddress.setTextColor(Color.RED);
                            }else{
                                crossPointAddress.setTextColor(context.getResources().getColor(R.color.white));
                            }
                            crossPointAddress.setText(address);
                        }
                        break;
                    case GetAddressYourLocationDone:
                        if(dialog == null || !dialog.isShowing()) return;
                        if(taskInfo.data instanceof String){
                            String address = (String)taskInfo.data;
                            if(address.contains("No connection")){
                                yourLocationAddress.setTextColor(Color.RED);
                            }else{
                                yourLocationAddress.setTextColor(context.getResources().getColor(R.color.white));
                            }
                            yourLocationAddress.setText(address);
                        }
                        break;
                    case GetAltitudeCrossPointDone:
                        if(dialog == null || !dialog.isShowing()) return;
                        // Only the map point has an altitude reply; the cast from Object to double
                        // unboxes a Double, which the instanceof check makes safe. A NaN value
                        // becomes 'N/A' in setAltitudeInfo.
                        if(taskInfo.data instanceof Double){
                            double altitude = (double)taskInfo.data;
                            setAltitudeInfo(altitude);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Fills the parts of the left tab that need no network: the imagery month-and-year label, the
     * coordinates in four notations, and the dropped-pin count.
     */
    private void setCrossPointDefaults() {
        try {
            String month = context.methods.getMonth();
            String year = context.methods.getYear();
            // Either part being empty hides the label rather than showing a half-filled one.
            if (month.equals("") || year.equals("")) {
                crossPointStreetViewVersion.setVisibility(View.GONE);
            } else {
                crossPointStreetViewVersion.setText("Street View - " + month + " " + year);
            }
            // Latitude and longitude are joined by four spaces; the boolean passed to decMins and
            // degMinSecs is true for the latitude and false for the longitude.
            String decDegs = CoordinateConverter.decDegs(crossPointLocation.latitude) + "    " + CoordinateConverter.decDegs(crossPointLocation.longitude);
            String decMins = CoordinateConverter.decMins(crossPointLocation.latitude, true) + "    " + CoordinateConverter.decMins(crossPointLocation.longitude, false);
            String degMinSecs = CoordinateConverter.degMinSecs(crossPointLocation.latitude, true) + "    " + CoordinateConverter.degMinSecs(crossPointLocation.longitude, false);
            String mgrs = CoordinateConverter.mgrsFromLatLon(crossPointLocation.latitude, crossPointLocation.longitude);
            crossPointDecDegsTxt.setText(decDegs);
            crossPointDecMinsTxt.setText(decMins);
            crossPointDegMinSecsTxt.setText(degMinSecs);
            crossPointMGRSTxt.setText(mgrs);
            // Only a count of exactly one gets the singular wording; zero takes the plural, for
            // example '0  Dropped Pins'.
            if (pinsInfo.dropPins.size() == 1) {
                crossPointInfoPinsCount.setText(pinsInfo.dropPins.size() + "  Dropped Pin");
            } else {
                crossPointInfoPinsCount.setText(pinsInfo.dropPins.size() + "  Dropped Pins");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same work as setCrossPointDefaults for the device fix, plus the altitude, which here comes
     * from the Location object instead of a lookup.
     */
    private void setYourLocationDefaults() {
        try {
            String month = context.methods.getMonth();
            String year = context.methods.getYear();
            if (month.equals("") || year.equals("")) {
                yourLocationStreetViewVersion.setVisibility(View.GONE);
            } else {
                yourLocationStreetViewVersion.setText("Street View - " + month + " " + year);
            }
            double latitude = yourLocation.getLatitude();
            double longitude = yourLocation.getLongitude();
            // Location.getAltitude returns 0.0 when the fix has no altitude, so such a fix shows
            // zero in the chosen unit.
            double altitude = yourLocation.getAltitude();
            String decDegs = CoordinateConverter.decDegs(latitude) + "    " + CoordinateConverter.decDegs(longitude);
            String decMins = CoordinateConverter.decMins(latitude, true) + "    " + CoordinateConverter.decMins(longitude, false);
            String degMinSecs = CoordinateConverter.degMinSecs(latitude, true) + "    " + CoordinateConverter.degMinSecs(longitude, false);
            String mgrs = CoordinateConverter.mgrsFromLatLon(latitude, longitude);
            yourLocationInfoDecDegsTxt.setText(decDegs);
            yourLocationInfoDecMinsTxt.setText(decMins);
            yourLocationInfoDegMinSecsTxt.setText(degMinSecs);
            yourLocationInfoMGRSTxt.setText(mgrs);
            String altitudeStr, unit;
            // The unit setting picks the scale: metric keeps meters, imperial multiplies by
            // 3.28084 into feet, and any other value falls through to yards at 1.09361.
            if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                altitudeStr = String.valueOf(altitude);
                unit = "M";
            } else if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.imperial))) {
                double feet = altitude * 3.28084;
                altitudeStr = String.valueOf(feet);
                unit = "FT";
            } else {
                double yards = altitude * 1.09361;
                altitudeStr = String.valueOf(yards);
                unit = "YD";
            }
            // Keeps one digit after the point by cutting, not rounding: 100.0 meters as imperial
            // gives 328.084, shown as '328.0'.
            if (altitudeStr.contains(".")) {
                int index = altitudeStr.indexOf(".");
                altitudeStr = altitudeStr.substring(0, index + 2);
            }
            SpannableString altitudeContent = new SpannableString(altitudeStr + " " + unit);
            // Shrinks the last two characters to 60 percent: the 'FT' or 'YD' unit, or the space
            // and 'M' for meters.
            altitudeContent.setSpan(new RelativeSizeSpan(0.6f), altitudeContent.length() - 2, altitudeContent.length(), 0);
            yourLocationAltitudeTxt.setText(altitudeContent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs the first fill and the lookups here rather than in onCreateDialog, because the views
     * exist by now and setInfo has re-armed sendRequests.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            // The activity is the lifecycle owner, so delivery follows the activity's lifecycle,
            // not the fragment's or the dialog's.
            if(taskInfoChanged == null){
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }
            // Defaults are written before the lookups are queued, so coordinates and pin count
            // show while network answers are pending.
            if (sendRequests) {
                sendRequests = false;
                setCrossPointDefaults();
                setYourLocationDefaults();
                prepareToGetInfo();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the activity from onAttach as the dialog's context, so onAttach must have run and
        // cast successfully.
        dialog = new Dialog(context);
        // No title bar, a transparent background and no dimming, so the map behind stays visible
        // and undimmed; a tap outside or back cancels it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.sv_fragment_location_info);

        // Copies the window's current attributes and overrides only size and gravity, so the panel
        // spans the full width, wraps its content height and sits at the top.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(params);

        try {
            leftTabLyt = dialog.findViewById(R.id.locationInfoLeftTabLyt);
            rightTabLyt = dialog.findViewById(R.id.locationInfoRightTabLyt);
            selectedTabImg = dialog.findViewById(R.id.locationInfoSelectedTabImg);
            crossPointInfoLyt = dialog.findViewById(R.id.locationInfoCrossPointLyt);
            yourLocationInfoLyt = dialog.findViewById(R.id.locationInfoMyLocationLyt);
            closeLyt = dialog.findViewById(R.id.locationInfoCloseLyt);
            closeBtn = dialog.findViewById(R.id.locationInfoCloseBtn);
            // The existing params object is changed in place with the height from setInfo.
            LinearLayout.LayoutParams closeLp = (LinearLayout.LayoutParams) closeLyt.getLayoutParams();
            closeLp.height = closeLytHeight;
            leftTabLyt.setOnClickListener(this);
            rightTabLyt.setOnClickListener(this);
            closeBtn.setOnClickListener(this);

            crossPointDayTxt = dialog.findViewById(R.id.crossPointInfoDayTxt);
            crossPointLocalTime = dialog.findViewById(R.id.crossPointInfoLocalTimeTxt);
            crossPointGmtTime = dialog.findViewById(R.id.crossPointInfoGMTTimeTxt);
            crossPointAddress = dialog.findViewById(R.id.crossPointInfoAddress);
            crossPointStreetViewVersion = dialog.findViewById(R.id.crossPointInfoStreetViewVersion);
            crossPointCurrentTmp = dialog.findViewById(R.id.crossPointInfoCurrentTmp);
            crossPointLowTmp = dialog.findViewById(R.id.crossPointInfoLowTmp);
            crossPointHighTmp = dialog.findViewById(R.id.crossPointInfoHighTmp);
            crossPointWindTxt = dialog.findViewById(R.id.crossPointInfoWind);
            crossPointVisibilityTxt = dialog.findViewById(R.id.crossPointInfoVisibility);
            crossPointSunSetTxt = dialog.findViewById(R.id.crossPointInfoSunSetTxt);
            crossPointSunRiseTxt = dialog.findViewById(R.id.crossPointInfoSunRiseTxt);
            crossPointTmpUnitImg = dialog.findViewById(R.id.crossPointInfoTmpUnitImg);
            crossPointPressureTxt = dialog.findViewById(R.id.crossPointInfoPressureTxt);
            crossPointAltitudeTxt = dialog.findViewById(R.id.crossPointInfoAltitudeTxt);
            crossPointWeatherLyt = dialog.findViewById(R.id.crossPointInfoWeatherLyt);
            crossPointErrorLyt = dialog.findViewById(R.id.crossPointInfoErrorLyt);
            crossPointProgressBar = dialog.findViewById(R.id.crossPointInfoWeatherProgressBar);
            crossPointRetryBtn = dialog.findViewById(R.id.crossPointInfoRetryBtn);

            crossPointInfoPinsCount = dialog.findViewById(R.id.crossPointInfoPinsCount);
            crossPointInfoSaveLyt = dialog.findViewById(R.id.crossPointInfoSaveLyt);
            crossPointInfoShareLyt = dialog.findViewById(R.id.crossPointInfoShareLyt);
            crossPointDecDegsTxt = dialog.findViewById(R.id.crossPointInfoDecDegsTxt);
            crossPointDecMinsTxt = dialog.findViewById(R.id.crossPointInfoDecMinsTxt);
            crossPointDegMinSecsTxt = dialog.findViewById(R.id.crossPointInfoDegMinSecsTxt);
            crossPointMGRSTxt = dialog.findViewById(R.id.crossPointInfoMGRSTxt);
            // Save and share rows get both click and touch listeners: onTouch only toggles the
            // selected state for visual feedback and returns false, so the click still reaches
            // onClick.
            crossPointRetryBtn.setOnClickListener(this);
            crossPointInfoSaveLyt.setOnClickListener(this);
            crossPointInfoShareLyt.setOnClickListener(this);
            crossPointInfoSaveLyt.setOnTouchListener(this);
            crossPointInfoShareLyt.setOnTouchListener(this);

            yourLocationDayTxt = dialog.findViewById(R.id.yourLocationInfoDayTxt);
            yourLocationLocalTime = dialog.findViewById(R.id.yourLocationInfoLocalTimeTxt);
            yourLocationGmtTime = dialog.findViewById(R.id.yourLocationInfoGMTTimeTxt);
            yourLocationAddress = dialog.findViewById(R.id.yourLocationInfoAddress);
            yourLocationStreetViewVersion = dialog.findViewById(R.id.yourLocationInfoStreetViewVersion);
            yourLocationCurrentTmp = dialog.findViewById(R.id.yourLocationInfoCurrentTmp);
            yourLocationLowTmp = dialog.findViewById(R.id.yourLocationInfoLowTmp);
            yourLocationHighTmp = dialog.findViewById(R.id.yourLocationInfoHighTmp);
            yourLocationWindTxt = dialog.findViewById(R.id.yourLocationInfoWind);
            yourLocationVisibilityTxt = dialog.findViewById(R.id.yourLocationInfoVisibility);
            yourLocationSunSetTxt = dialog.findViewById(R.id.yourLocationInfoSunSetTxt);
            yourLocationSunRiseTxt = dialog.findViewById(R.id.yourLocationInfoSunRiseTxt);
            yourLocationTmpUnitImg = dialog.findViewById(R.id.yourLocationInfoTmpUnitImg);
            yourLocationPressureTxt = dialog.findViewById(R.id.yourLocationInfoPressureTxt);
            yourLocationAltitudeTxt = dialog.findViewById(R.id.yourLocationInfoAltitudeTxt);
            yourLocationWeatherLyt = dialog.findViewById(R.id.yourLocationInfoWeatherLyt);
            yourLocationErrorLyt = dialog.findViewById(R.id.yourLocationInfoErrorLyt);
            yourLocationProgressBar = dialog.findViewById(R.id.yourLocationInfoWeatherProgressBar);
            yourLocationRetryBtn = dialog.findViewById(R.id.yourLocationInfoRetryBtn);
            yourLocationInfoDecDegsTxt = dialog.findViewById(R.id.yourLocationInfoDecDegsTxt);
            yourLocationInfoDecMinsTxt = dialog.findViewById(R.id.yourLocationInfoDecMinsTxt);
            yourLocationInfoDegMinSecsTxt = dialog.findViewById(R.id.yourLocationInfoDegMinSecsTxt);
            yourLocationInfoMGRSTxt = dialog.findViewById(R.id.yourLocationInfoMGRSTxt);
            yourLocationInfoSaveLyt = dialog.findViewById(R.id.yourLocationInfoSaveLyt);
            yourLocationInfoShareLyt = dialog.findViewById(R.id.yourLocationInfoShareLyt);
            yourLocationRetryBtn.setOnClickListener(this);
            yourLocationInfoSaveLyt.setOnClickListener(this);
            yourLocationInfoShareLyt.setOnClickListener(this);
            yourLocationInfoSaveLyt.setOnTouchListener(this);
            yourLocationInfoShareLyt.setOnTouchListener(this);

            // Starts the one-second clock loop at once and hides locationInfoLyt half a second
            // later; onDismiss cancels both.
            timeHandler.post(timeRunnable);
            locationInfoImgHandler.postDelayed(locationInfoImgRunnable, 500);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The dialog is returned even when a lookup above threw, because the catch only records
        // the exception and the rest of the wiring is skipped.
        return dialog;
    }

    /**
     * Queues five lookups on the activity: weather for both places, address for both, and altitude
     * for the map point only. Weather payloads hold latitude, longitude and the reply message;
     * address and altitude payloads hold a LatLng and the reply message, and each reply message
     * matches a case in taskInfoObserver.
     */
    private void prepareToGetInfo() {
        try {
            Object[] crossWeatherInfo = {crossPointLocation.latitude, crossPointLocation.longitude, Enums.LiveDataMsg.GetWeatherCrossPointDone};
            context.scheduleTask(Enums.LiveDataMsg.GetWeather, crossWeatherInfo);

            Object[] myWeatherInfo = {yourLocation.getLatitude(), yourLocation.getLongitude(), Enums.LiveDataMsg.GetWeatherYourLocationDone};
            context.scheduleTask(Enums.LiveDataMsg.GetWeather, myWeatherInfo);

            Object[] crossAddress = {crossPointLocation, Enums.LiveDataMsg.GetAddressCrossPointDone};
            context.scheduleTask(Enums.LiveDataMsg.GetAddress, crossAddress);

            // The device fix is turned into a LatLng so both address requests share one payload
            // shape.
            LatLng myLatLng = new LatLng(yourLocation.getLatitude(), yourLocation.getLongitude());
            Object[] myAddress = {myLatLng, Enums.LiveDataMsg.GetAddressYourLocationDone};
            context.scheduleTask(Enums.LiveDataMsg.GetAddress, myAddress);

            Object[] crossAltitude = {crossPointLocation, Enums.LiveDataMsg.GetAltitudeCrossPointDone};
            context.scheduleTask(Enums.LiveDataMsg.GetAltitude, crossAltitude);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Writes the map point's altitude, taken as meters, in the unit from settings; NaN shows
     * 'N/A', the exact text the retry button tests before asking again.
     */
    private void setAltitudeInfo(double altitude) {
        try {
            if (Double.isNaN(altitude)) {
                crossPointAltitudeTxt.setText("N/A");
            } else {
                String altitudeStr, unit;
                if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                    altitudeStr = String.valueOf(altitude);
                    unit = "M";
                } else if (context.configSettings.getUnit().equals(context.getResources().getString(R.string.imperial))) {
                    double feet = altitude * 3.28084;
                    altitudeStr = String.valueOf(feet);
                    unit = "FT";
                } else {
                    double yards = altitude * 1.09361;
                    altitudeStr = String.valueOf(yards);
                    unit = "YD";
                }
                // Cut to one decimal: 12.0 meters as yards gives 13.12332, shown as '13.1 YD',
                // while metric shows '12.0 M'.
                if (altitudeStr.contains(".")) {
                    int index = altitudeStr.indexOf(".");
                    altitudeStr = altitudeStr.substring(0, index + 2);
                }
                SpannableString altitudeContent = new SpannableString(altitudeStr + " " + unit);
                altitudeContent.setSpan(new RelativeSizeSpan(0.6f), altitudeContent.length() - 2, altitudeContent.length(), 0);
                crossPointAltitudeTxt.setText(altitudeContent);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Takes the WeatherInfo values as Fahrenheit, mph, miles and inches of mercury: any setting
     * other than metric, imperial or nautical alike, shows them unchanged, and metric converts
     * each one.
     */
    private void setCrossPointWeatherInfo(WeatherInfo weatherInfo) {
        try {
            if (!context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                //imperial or nautical
                picasso.load(R.drawable.sv_fahrenheit_icon).into(crossPointTmpUnitImg);
                crossPointCurrentTmp.setText(String.valueOf(weatherInfo.currTemp));
                crossPointLowTmp.setText(weatherInfo.lowTemp + "°");
                crossPointHighTmp.setText(weatherInfo.highTemp + "°");
                crossPointWindTxt.setText(weatherInfo.windSpeed + " mph");
                crossPointVisibilityTxt.setText(weatherInfo.visibility + " mil");
                String pressure = String.valueOf(weatherInfo.pressure);
                SpannableString pressureSpan = new SpannableString(pressure + " inch hg");
                // Shrinks the last seven characters, 'inch hg', to 80 percent.
                pressureSpan.setSpan(new RelativeSizeSpan(0.8f), pressureSpan.length() - 7, pressureSpan.length(), 0);
                crossPointPressureTxt.setText(pressureSpan);
            } else {
                //metric
                picasso.load(R.drawable.sv_celsius_icon).into(crossPointTmpUnitImg);
                // Integer arithmetic truncates toward zero: 75 gives 43*5/9 = 215/9 = 23, and 20
                // gives -60/9 = -6.
                int currTemp = (weatherInfo.currTemp - 32) * 5 / 9;
                int lowTemp = (weatherInfo.lowTemp - 32) * 5 / 9;
                int highTemp = (weatherInfo.highTemp - 32) * 5 / 9;
                crossPointCurrentTmp.setText(String.valueOf(currTemp));
                crossPointLowTmp.setText(lowTemp + "°");
                crossPointHighTmp.setText(highTemp + "°");
                // Speed is scaled by 1.6 and truncated: 7 mph becomes 11.2, shown as '11 kmh'.
                crossPointWindTxt.setText((int) (weatherInfo.windSpeed * 1.6) + " kmh");
                // Visibility keeps Java's full double text, so 10 becomes '16.0 km'.
                double visibilityKm = (double) weatherInfo.visibility * 1.6;
                crossPointVisibilityTxt.setText(visibilityKm + " km");
                // Pressure is scaled by 33.864 and cut to at most three digits after the point, so
                // 30 shows as roughly '1015.92 mbar'; Math.min keeps a shorter result whole
                // instead of cutting past its end.
                double millibar = weatherInfo.pressure * 33.864;
                String pressure = String.valueOf(millibar);
                if (pressure.contains(".")) {
                    int index = pressure.indexOf(".");
                    pressure = pressure.substring(0, Math.min(index + 4, pressure.length()));
                }
                SpannableString pressureSpan = new SpannableString(pressure + " mbar");
                // Shrinks 'mbar', the last four characters, to 80 percent.
                pressureSpan.setSpan(new RelativeSizeSpan(0.8f), pressureSpan.length() - 4, pressureSpan.length(), 0);
                crossPointPressureTxt.setText(pressureSpan);
            }

            //small unit
            SpannableString spannableString = new SpannableString(crossPointWindTxt.getText());
            // Reads back the text just set and shrinks its last three characters to 60 percent:
            // 'mph' or 'kmh' for wind, 'mil' for visibility, and for ' km' the space plus 'km'.
            spannableString.setSpan(new RelativeSizeSpan(0.6f), spannableString.length() - 3, spannableString.length(), 0);
            crossPointWindTxt.setText(spannableString);
            spannableString = new SpannableString(crossPointVisibilityTxt.getText());
            spannableString.setSpan(new RelativeSizeSpan(0.6f), spannableString.length() - 3, spannableString.length(), 0);
            crossPointVisibilityTxt.setText(spannableString);
            // Sunset and sunrise text comes straight from WeatherInfo in both unit modes, with its
            // last two characters shrunk to 70 percent; text shorter than two characters makes
            // setSpan throw, the catch records it, and the fields set above keep their values.
            spannableString = new SpannableString(weatherInfo.sunSet);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), spannableString.length() - 2, spannableString.length(), 0);
            crossPointSunSetTxt.setText(spannableString);
            spannableString = new SpannableString(weatherInfo.sunRise);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), spannableString.length() - 2, spannableString.length(), 0);
            crossPointSunRiseTxt.setText(spannableString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same conversions and spans as setCrossPointWeatherInfo, aimed at the right tab's views; the
     * two bodies are separate, so a change in one does not reach the other.
     */
    private void setYourLocationWeatherInfo(WeatherInfo weatherInfo) {
        try {
            if (!context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))) {
                //imperial or nautical
                picasso.load(R.drawable.sv_fahrenheit_icon).into(yourLocationTmpUnitImg);
                yourLocationCurrentTmp.setText(String.valueOf(weatherInfo.currTemp));
                yourLocationLowTmp.setText(weatherInfo.lowTemp + "°");
                yourLocationHighTmp.setText(weatherInfo.highTemp + "°");
                yourLocationWindTxt.setText(weatherInfo.windSpeed + " mph");
                yourLocationVisibilityTxt.setText(weatherInfo.visibility + " mil");
                String pressure = String.valueOf(weatherInfo.pressure);
                SpannableString pressureSpan = new SpannableString(pressure + " inch hg");
                pressureSpan.setSpan(new RelativeSizeSpan(0.8f), pressureSpan.length() - 7, pressureSpan.length(), 0);
                yourLocationPressureTxt.setText(pressureSpan);
            } else {
                //metric
                picasso.load(R.drawable.sv_celsius_icon).into(yourLocationTmpUnitImg);
                // The same truncating integer conversion: 32 gives 0 and 50 gives 18*5/9 = 10.
                int currTemp = (weatherInfo.currTemp - 32) * 5 / 9;
                int lowTemp = (weatherInfo.lowTemp - 32) * 5 / 9;
                int highTemp = (weatherInfo.highTemp - 32) * 5 / 9;
                yourLocationCurrentTmp.setText(String.valueOf(currTemp));
                yourLocationLowTmp.setText(lowTemp + "°");
                yourLocationHighTmp.setText(highTemp + "°");
                yourLocationWindTxt.setText((int) (weatherInfo.windSpeed * 1.6) + " kmh");
                double visibilityKm = (double) weatherInfo.visibility * 1.6;
                yourLocationVisibilityTxt.setText(visibilityKm + " km");
                // Same cut to at most three decimals as the map-point pressure.
                double millibar = weatherInfo.pressure * 33.864;
                String pressure = String.valueOf(millibar);
                if (pressure.contains(".")) {
                    int index = pressure.indexOf(".");
                    pressure = pressure.substring(0, Math.min(index + 4, pressure.length()));
                }
                SpannableString pressureSpan = new SpannableString(pressure + " mbar");
                pressureSpan.setSpan(new RelativeSizeSpan(0.8f), pressureSpan.length() - 4, pressureSpan.length(), 0);
                yourLocationPressureTxt.setText(pressureSpan);
            }
            //small unit
            SpannableString spannableString = new SpannableString(yourLocationWindTxt.getText());
            spannableString.setSpan(new RelativeSizeSpan(0.6f), spannableString.length() - 3, spannableString.length(), 0);
            yourLocationWindTxt.setText(spannableString);
            spannableString = new SpannableString(yourLocationVisibilityTxt.getText());
            spannableString.setSpan(new RelativeSizeSpan(0.6f), spannableString.length() - 3, spannableString.length(), 0);
            yourLocationVisibilityTxt.setText(spannableString);
            // Only the last two characters of each sun time are shrunk, as on the left tab.
            spannableString = new SpannableString(weatherInfo.sunSet);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), spannableString.length() - 2, spannableString.length(), 0);
            yourLocationSunSetTxt.setText(spannableString);
            spannableString = new SpannableString(weatherInfo.sunRise);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), spannableString.length() - 2, spannableString.length(), 0);
            yourLocationSunRiseTxt.setText(spannableString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread constructing the fragment, so its
     * runnables run on that thread, where views can be touched.
     */
    Handler locationInfoImgHandler = new Handler();
    Runnable locationInfoImgRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A null locationInfoLyt, when setInfo passed none, means nothing is hidden.
                if (locationInfoLyt != null) {
                    locationInfoLyt.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Drives the clock loop started in onCreateDialog and stopped in onDismiss.
     */
    private Handler timeHandler = new Handler();
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String date = "";
                // The date setting picks index 0 of getDayInfo for the month-day choice and index
                // 1 otherwise.
                if (context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate))) {
                    date = context.methods.getDayInfo()[0];
                } else {
                    date = context.methods.getDayInfo()[1];
                }
                String[] timeInfo = new String[2];
                if (context.configSettings.getTimeFormat().equals(context.getResources().getString(R.string.hour24Time))) {
                    timeInfo[0] = context.methods.getTimeInfo()[0]; //24 hr gmtTime
                    timeInfo[1] = context.methods.getTimeInfo()[2]; //24 hr localTime
                } else {
                    timeInfo[0] = context.methods.getTimeInfo()[1]; //12 hr gmtTime
                    timeInfo[1] = context.methods.getTimeInfo()[3]; //12 hr localTime
                }
                // Both tabs receive the same date and clock strings; nothing here depends on
                // either location.
                crossPointDayTxt.setText(date);
                crossPointLocalTime.setText(timeInfo[1]);
                crossPointGmtTime.setText(timeInfo[0]);

                yourLocationDayTxt.setText(date);
                yourLocationLocalTime.setText(timeInfo[1]);
                yourLocationGmtTime.setText(timeInfo[0]);
                // Re-posting at the end keeps the loop running every second; if anything above
                // throws, the catch skips the re-post and the clocks stop for the rest of that
                // dialog.
                timeHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * Serialises the whole library list each time a save stores it through setPins.
     */
    private Gson gson = new Gson();

    @Override
    public void onClick(View view) {
        try {
            // The tapped view is disabled at once and re-enabled 200 ms later in finally, so a
            // fast double tap cannot fire the same action twice, and the view returns even when
            // the handling throws.
            view.setEnabled(false);
            switch (view.getId()) {
                // The tabs swap which content block is VISIBLE and which is GONE, and load the
                // matching selection image.
                case R.id.locationInfoLeftTabLyt:
                    picasso.load(R.drawable.sv_selected_left_tab_icon).into(selectedTabImg);
                    crossPointInfoLyt.setVisibility(View.VISIBLE);
                    yourLocationInfoLyt.setVisibility(View.GONE);
                    break;
                case R.id.locationInfoRightTabLyt:
                    picasso.load(R.drawable.sv_selected_right_tab_icon).into(selectedTabImg);
                    crossPointInfoLyt.setVisibility(View.GONE);
                    yourLocationInfoLyt.setVisibility(View.VISIBLE);
                    break;
                case R.id.locationInfoCloseBtn:
                    dialog.dismiss();
                    break;
                case R.id.crossPointInfoRetryBtn:
                    // Retry always asks for weather again, and asks for the address or altitude
                    // only when its text still shows the failure value; that text is cleared first
                    // so it disappears while the new request is pending.
                    crossPointErrorLyt.setVisibility(View.GONE);
                    crossPointWeatherLyt.setVisibility(View.INVISIBLE);
                    crossPointProgressBar.setVisibility(View.VISIBLE);
                    Object[] crossWeatherInfo = {crossPointLocation.latitude, crossPointLocation.longitude, Enums.LiveDataMsg.GetWeatherCrossPointDone};
                    context.scheduleTask(Enums.LiveDataMsg.GetWeather, crossWeatherInfo);
                    if (crossPointAddress.getText().toString().equals("No connection")) {
                        crossPointAddress.setText("");
                        Object[] crossAddress = {crossPointLocation, Enums.LiveDataMsg.GetAddressCrossPointDone};
                        context.scheduleTask(Enums.LiveDataMsg.GetAddress, crossAddress);
                    }
                    // A failed altitude lookup shows "N/A", which is what this check looks for.
                    if (crossPointAltitudeTxt.getText().toString().equals("N/A")) {
                        crossPointAltitudeTxt.setText("");
                        Object[] crossAltitude = {crossPointLocation, Enums.LiveDataMsg.GetAltitudeCrossPointDone};
                        context.scheduleTask(Enums.LiveDataMsg.GetAltitude, crossAltitude);
                    }
                    break;
                case R.id.crossPointInfoSaveLyt:
                    saveCrossPointToLibrary();
                    break;
                case R.id.crossPointInfoShareLyt:
                    // The share text is built from what the tab currently displays, so pending or
                    // failed fields go out as shown.
                    String crossPointShareText = prepareText(crossPointAddress, crossPointGmtTime, crossPointLocalTime, crossPointAltitudeTxt, crossPointLocation.latitude, crossPointLocation.longitude);
                    context.scheduleTask(Enums.LiveDataMsg.Share, crossPointShareText);
                    break;
                // The device tab retries weather and address only; its altitude never comes from a
                // lookup.
                case R.id.yourLocationInfoRetryBtn:
                    yourLocationErrorLyt.setVisibility(View.GONE);
                    yourLocationWeatherLyt.setVisibility(View.INVISIBLE);
                    yourLocationProgressBar.setVisibility(View.VISIBLE);
                    Object[] yourLocationInfo = {yourLocation.getLatitude(), yourLocation.getLongitude(), Enums.LiveDataMsg.GetWeatherYourLocationDone};
                    context.scheduleTask(Enums.LiveDataMsg.GetWeather, yourLocationInfo);
                    if (yourLocationAddress.getText().toString().equals("No connection")) {
                        yourLocationAddress.setText("");
                        LatLng myLatLng = new LatLng(yourLocation.getLatitude(), yourLocation.getLongitude());
                        Object[] myAddress = {myLatLng, Enums.LiveDataMsg.GetAddressYourLocationDone};
                        context.scheduleTask(Enums.LiveDataMsg.GetAddress, myAddress);
                    }
                    break;
                case R.id.yourLocationInfoSaveLyt:
                    saveYourLocationToLibrary();
                    break;
                case R.id.yourLocationInfoShareLyt:
                    String yourLocationShareText = prepareText(yourLocationAddress, yourLocationGmtTime, yourLocationLocalTime, yourLocationAltitudeTxt, yourLocation.getLatitude(), yourLocation.getLongitude());
                    context.scheduleTask(Enums.LiveDataMsg.Share, yourLocationShareText);
                    break;
            }
            // After every handled click, the close button included, the SHOW_AD local broadcast is
            // sent; an exception above skips it.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // This Handler is created on the click thread, the main thread, so setEnabled runs
            // where view changes are allowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 200);
        }
    }

    /**
     * Adds one entry to the activity's pin library and stores the full library as JSON through
     * setPins.
     */
    private void saveCrossPointToLibrary() {
        try {
            // With dropped pins, the whole pin set becomes one library entry; with none, a
            // single-pin entry is built from the map point and its shown address.
            if (pinsInfo.dropPins.size() != 0) {
                // The entry is stamped with the save time in epoch milliseconds, and then the
                // entire library, not only this entry, is serialised and stored.
                pinsInfo.date = System.currentTimeMillis();
                context.totalPinsInfo.add(pinsInfo);
                String pinsJson = gson.toJson(context.totalPinsInfo);
                context.configSettings.setPins(pinsJson);
                // The saved object stays in the library; a fresh empty one takes its place here,
                // so pressing save again does not append the same object a second time.
                pinsInfo = new PinsInfo();
                // Resets the label by hand to the same plural-zero form that setCrossPointDefaults
                // writes for an empty set.
                crossPointInfoPinsCount.setText("0  Dropped Pins");
                // Both branches ask the activity to clear the pins from the map and show a 'Saved'
                // toast.
                context.scheduleTask(Enums.LiveDataMsg.RemovePinsFromMap, null);
                context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Saved");
            } else {
                // An empty address text blocks the single-pin save with a toast; retry empties
                // this text while it requests the address again.
                if (crossPointAddress.getText().toString().equals("")) {
                    context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Your address is not determined.");
                    return;
                }
                ArrayList<PinInfo> dropPinInfo = new ArrayList<>();
                PinInfo pinInfo = new PinInfo();
                pinInfo.lat = crossPointLocation.latitude;
                pinInfo.lng = crossPointLocation.longitude;
                pinInfo.address = crossPointAddress.getText().toString();
                dropPinInfo.add(pinInfo);

                // pins.address is set only on this path; a multi-pin entry is stored with whatever
                // address its PinsInfo already held.
                PinsInfo pins = new PinsInfo();
                pins.dropPins.addAll(dropPinInfo);
                pins.date = System.currentTimeMillis();
                pins.address = crossPointAddress.getText().toString();
                context.totalPinsInfo.add(pins);
                String pinsJson = gson.toJson(context.totalPinsInfo);
                context.configSettings.setPins(pinsJson);
                context.scheduleTask(Enums.LiveDataMsg.RemovePinsFromMap, null);
                context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Saved");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Always stores a one-pin entry for the device fix, since no dropped pins belong to this tab,
     * and like the map-point path it needs a non-empty address text.
     */
    private void saveYourLocationToLibrary() {
        try {
            if (yourLocationAddress.getText().toString().equals("")) {
                context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Your address is not determined.");
                return;
            }
            ArrayList<PinInfo> dropPinInfo = new ArrayList<>();
            PinInfo pinInfo = new PinInfo();
            pinInfo.lat = yourLocation.getLatitude();
            pinInfo.lng = yourLocation.getLongitude();
            pinInfo.address = yourLocationAddress.getText().toString();
            dropPinInfo.add(pinInfo);

            PinsInfo pins = new PinsInfo();
            pins.dropPins.addAll(dropPinInfo);
            pins.date = System.currentTimeMillis();
            pins.address = yourLocationAddress.getText().toString();
            // The library list lives on the activity; each save appends to it in memory and then
            // overwrites the stored JSON with the full list.
            context.totalPinsInfo.add(pins);
            String pinsJson = gson.toJson(context.totalPinsInfo);
            context.configSettings.setPins(pinsJson);
            context.scheduleTask(Enums.LiveDataMsg.RemovePinsFromMap, null);
            context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Saved");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Joins the address, the UTM coordinate, the GMT and local clock text, a named date, the
     * altitude text and a maps place URL into plain text to share. On an exception the partly
     * built text is returned, so the result may be incomplete but is never null.
     */
    private String prepareText(TextView addressTxt, TextView utcTime, TextView localTime, TextView altitudeTxt, double latitude, double longitude) {
        String shareText = "";
        try {
            String utm = CoordinateConverter.utmFromLatLon(latitude, longitude);
            // The same date setting as the clock loop chooses index 0 or 1, here from the
            // named-day variant.
            String date = context.configSettings.getDateFormat().equals(context.getResources().getString(R.string.monthDayDate)) ? context.methods.getDayInfoWithName()[0] : context.methods.getDayInfoWithName()[1];
            shareText += addressTxt.getText() + "\n" + "\n";
            shareText += "Location " + utm + " UTM" + "\n";
            shareText += "Time: " + "GMT " + utcTime.getText() + " " + "Local " + localTime.getText() + "\n";
            shareText += "Date: " + date + "\n";
            shareText += "Altitude: " + altitudeTxt.getText() + "\n" + "\n";
            shareText += "Google maps link:" + "\n";
            // Coordinates go in as Java's default double text, for example 10.5 and -20.25 join as
            // '10.5,-20.25'.
            shareText += "https://google.com/maps/place/" + latitude + "," + longitude;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return shareText;
    }

    /**
     * Has to run before the dialog is shown, since onCreateDialog reads the close-row height and
     * onResume reads both places and the pin set. Re-arming sendRequests makes the next resume
     * fill the defaults and query again, even on a reused fragment.
     */
    public void setInfo(LatLng crossPointLocation, Location yourLocation, int closeLytHeight, LinearLayout locationInfoLyt, PinsInfo pinsInfo) {
        try {
            this.crossPointLocation = crossPointLocation;
            this.yourLocation = yourLocation;
            this.closeLytHeight = closeLytHeight;
            this.locationInfoLyt = locationInfoLyt;
            this.pinsInfo = pinsInfo;
            this.sendRequests = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Gives save and share rows a pressed look, selected on down and cleared on up; masking with
     * ACTION_MASK drops the pointer-index bits, and returning false leaves the event unconsumed so
     * the click still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.crossPointInfoSaveLyt:
            case R.id.crossPointInfoShareLyt:
            case R.id.yourLocationInfoSaveLyt:
            case R.id.yourLocationInfoShareLyt:
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        v.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setSelected(false);
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Undoes what onCreateDialog started: the pending hide, the hidden outside layout and the
     * clock loop. The observer stays attached, which is why its cases check isShowing.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
            // Cancelling the hide first matters when dismissal comes within 500 ms; otherwise the
            // late runnable would hide the layout just shown again.
            locationInfoImgHandler.removeCallbacks(locationInfoImgRunnable);
            if (locationInfoLyt != null) {
                locationInfoLyt.setVisibility(View.VISIBLE);
            }
            // Without this removal the clock loop would keep posting itself every second after the
            // dialog is gone.
            timeHandler.removeCallbacks(timeRunnable);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
