/*
 * Shows a live panel of location-derived info: sunrise and sunset for four twilight kinds,
 * altitude and speed with their accuracies, barometric pressure, and the current day with GMT and
 * local time. Location fixes reach the LocationListener, which computes sun times from the fix
 * coordinates, converts units per the host activity's metric or imperial setting and writes the
 * TextViews. On the first fix it asks the activity for pressure, and asks again only after a
 * negative pressure reply clears the flag. Requests leave through the host's scheduleTask, and
 * replies for Copy, PrepareShare and pressure come back through the LiveData observer. Copy and
 * share read back whatever the TextViews currently show, so they carry the last displayed values.
 * onAttach must run first to set the context; onCreateView binds views and starts GPS updates,
 * onResume hooks the observer and refreshes day and time, and onDestroy stops updates.
 */
package com.dordevex.smarttools.nova.gps_test.map.view_pager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import ca.rmen.sunrisesunset.SunriseSunset;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;
import com.dordevex.smarttools.nova.gps_test.common.Enums;
import com.dordevex.smarttools.nova.gps_test.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

/**
 * Every action outside this screen, the unit setting and the time formatting helpers go through
 * the host activity held in context.
 */
public class GPSInfoFrg extends Fragment {
    private TextView altitude;
    /**
     * Host activity, set in onAttach; its configSettings, methods and scheduleTask are used by
     * nearly all methods here, so it must be set before views are created.
     */
    private GpsStatusMainActivity context;
    private TextView currentDay;
    private TextView density;
    private TextView gMTInfo;
    private TextView localInfo;
    /**
     * Kept so onDestroy can remove the listener registered in onCreateView; it stays null if
     * onCreateView never reached its assignment, which onDestroy checks for.
     */
    private LocationManager locationManager;
    private TextView pressure;
    /**
     * Inflated once and reused on later onCreateView calls, so the view lookups, the initial
     * location seed and the update registration happen only the first time.
     */
    private View rootView;
    private TextView speedTxt;
    private TextView sunRiseAstron;
    private TextView sunRiseCivil;
    private TextView sunRiseNautic;
    private TextView sunRiseOfficial;
    private TextView sunsetAstron;
    private TextView sunsetCivil;
    private TextView sunsetNautic;
    private TextView sunsetOfficial;
    /**
     * LiveData from the host, fetched on the first onResume; being non-null afterwards keeps the
     * observer from being attached twice.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * Gate for the pressure request: set true once a request is sent, and back to false only when
     * the reply carries a negative pressure, which lets the next location fix ask again.
     */
    private boolean isPressureDefined = false;

   /**
     * Livedata observer
     * this work after some different task done or some data changed
     */
    Observer taskInfoObserver= new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                // Copy and PrepareShare act only when data is the Integer 1; any other payload or
                // message kind is ignored.
                switch (taskInfo.liveDataMsg) {
                    case Copy:
                         if(taskInfo.data instanceof Integer){
                            if(((Integer)taskInfo.data)==1)
                                copyInfo();
                        }
                        break;

                    case PrepareShare:
                        if(taskInfo.data instanceof Integer){
                            if(((Integer)taskInfo.data)==1)
                                shareInfo();
                        }
                        break;
                    case GetWhetherDone:
                        // A non-negative value is displayed. A negative value is not displayed and
                        // clears the gate so the next location fix requests pressure again. A
                        // non-Double payload leaves the gate set, so no new request is made.
                        if(taskInfo.data instanceof Double){
                            double pressureVal=(double)taskInfo.data;
                            if(pressureVal>=0) {
                                setPressure(pressureVal);
                                return;
                            }
                            else
                                isPressureDefined=false;
                        }
                        break;
                    default:
                        break;
                }

            }
            catch (Exception er){
                // Any failure here, including a null liveDataMsg reaching the switch, is recorded
                // instead of propagating into the LiveData dispatch.
                FirebaseCrashlytics.getInstance().recordException(er);
            }
        }
    };

    /**
     * location listener object
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            // Also reached with null from onCreateView when neither provider has a last-known
            // location.
            if(location==null)
                return;

            double latitude, longitude;
            double altitudeUnits, speedAcu, speed;
            float accuracy;

            try {
                // getting location coordinates and accuracies
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                accuracy = location.getAccuracy();
                altitudeUnits = location.getAltitude();
                speed = location.getSpeed();
                // getSpeedAccuracyMetersPerSecond exists only from API 26; -1 marks the accuracy
                // as unavailable and is checked before each conversion and when building the speed
                // text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    speedAcu = location.getSpeedAccuracyMetersPerSecond();
                else
                    speedAcu = -1;
                //bind the sun rise set time in UI
                //Official
                Calendar[] sunriseSunset = SunriseSunset.getSunriseSunset(Calendar.getInstance(), latitude, longitude);
                // In each array returned by SunriseSunset, index 0 is sunrise and index 1 is
                // sunset; each call gets a fresh Calendar for now in the device time zone.
                String sunriseString = getSunTime(sunriseSunset, 0);
                String sunsetString = getSunTime(sunriseSunset, 1);
                //Civil
                Calendar[] sunriseSunsetCivil = SunriseSunset.getCivilTwilight(Calendar.getInstance(), latitude, longitude);
                String sunriseStringCivil = getSunTime(sunriseSunsetCivil, 0);
                String sunsetStringCivil = getSunTime(sunriseSunsetCivil, 1);
                //Nautic
                Calendar[] sunriseSunsetNautic = SunriseSunset.getNauticalTwilight(Calendar.getInstance(), latitude, longitude);
                String sunriseStringNautic = getSunTime(sunriseSunsetNautic, 0);
                String sunsetStringNautic = getSunTime(sunriseSunsetNautic, 1);
                //Astronomical
                Calendar[] sunriseSunsetAston = SunriseSunset.getAstronomicalTwilight(Calendar.getInstance(), latitude, longitude);
                String sunriseStringAston = getSunTime(sunriseSunsetAston, 0);
                String sunsetStringAston = getSunTime(sunriseSunsetAston, 1);
                // Labels are written as plain text here; setBlueColor re-reads them and colors the
                // leading SUNSET: or SUNRISE: word, so these prefixes must keep their lengths of 7
                // and 8 characters.
                sunsetOfficial.setText("SUNSET: "+sunsetString.toLowerCase());
                sunsetCivil.setText("SUNSET: "+sunsetStringCivil.toLowerCase());
                sunsetNautic.setText("SUNSET: "+sunsetStringNautic.toLowerCase());
                sunsetAstron.setText("SUNSET: "+sunsetStringAston.toLowerCase());
                sunRiseOfficial.setText("SUNRISE: "+sunriseString.toLowerCase());
                sunRiseCivil.setText("SUNRISE: "+sunriseStringCivil.toLowerCase());
                sunRiseNautic.setText("SUNRISE: "+sunriseStringNautic.toLowerCase());
                sunRiseAstron.setText("SUNRISE: "+sunriseStringAston.toLowerCase());
                //end sun rise set

                boolean isMetric = context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric));

                String speedUnit;
                String shortUnit;
                int accuracyC;
                int altitudeUnitsToMetersC;


                if (isMetric) {
                    // m/s to km/h
                    speed = speed * 3.6;
                    if(speedAcu!=-1) {
                        speedAcu = speedAcu * 3.6;
                    }
                    speedUnit = "KPH";
                    // Casts truncate toward zero: an altitude of 100.7 m shows as 100 and an
                    // accuracy of 4.9 m as 4.
                    altitudeUnitsToMetersC = (int) altitudeUnits;
                    accuracyC = (int) accuracy;
                    shortUnit = "M";
                } else {
                    // m/s to mph
                    speed = speed * 2.237;
                    if(speedAcu!=-1) {
                        speedAcu = speedAcu * 2.237;
                    }
                    speedUnit = "MPH";
                    // meters to feet
                    altitudeUnitsToMetersC = (int) (altitudeUnits * 3.28084);
                    accuracyC = (int) (((double) accuracy) * 3.28084);
                    shortUnit = "FT";
                }

                //make text size of the trailing unit smaller for altitude
                SpannableString altitudeText = new SpannableString(altitudeUnitsToMetersC + " " + shortUnit + " \u00b1 " + accuracyC + " " + shortUnit);
                // Shrinks the last two characters: " M" in metric, "FT" in imperial. Example: "100
                // M ± 4 M".
                altitudeText.setSpan(new RelativeSizeSpan(0.8f), altitudeText.length() - 2, altitudeText.length(), 0);
                altitude.setText(altitudeText);

                //keep one digit after the decimal point
                String speedStr=String.valueOf(speed);
                // Truncates rather than rounds to one decimal: 5.5925 mph becomes "5.5". The check
                // only skips strings with no dot.
                if(speedStr.contains("."))
                    speedStr=speedStr.substring(0,speedStr.indexOf(".")+2);

                // Stays empty when accuracy is unavailable, which selects the plain speed text
                // below.
                String speedAcuStr="";
                if(speedAcu!=-1) {
                    speedAcuStr = String.valueOf(speedAcu);
                    if(speedAcuStr.contains("."))
                        speedAcuStr=speedAcuStr.substring(0,speedAcuStr.indexOf(".")+2);
                }


                SpannableString speedText = new SpannableString(speedStr+" "+speedUnit+" \u00b1 "+speedAcuStr+" "+speedUnit);
                // The last three characters are the unit, KPH or MPH, both three letters long.
                speedText.setSpan(new RelativeSizeSpan(0.8f), speedText.length() - 3, speedText.length(), 0);
                // Without accuracy the spanned text is dropped and only value and unit are shown,
                // e.g. "36.0 KPH".
                if(!speedAcuStr.isEmpty())
                  speedTxt.setText(speedText);
                else
                    speedTxt.setText(speedStr+" "+speedUnit);

                // Must follow the setText calls above, since it builds spans from the text just
                // written; each fix overwrites the labels and so needs the color again.
                setBlueColor();

                //request pressure once for the current coordinates
                if(!isPressureDefined) {
                    isPressureDefined=true;
                    // Payload is an Object array of latitude then longitude, as boxed Doubles.
                    Object[] obj= {latitude,longitude};
                    GPSInfoFrg.this.context.scheduleTask(Enums.LiveDataMsg.GetWhether,obj);
                }
            }
            catch (Exception er){
                // A failure partway leaves the earlier TextViews updated and the rest with their
                // previous text.
                FirebaseCrashlytics.getInstance().recordException(er);
            }
        }

        // Provider status and enable or disable events are ignored; the screen keeps showing the
        // last values.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * format one sun time, or "--" when the library has no time for this location
     */
    private String getSunTime(Calendar[] times, int index){
        // A null array yields "--" for both index 0 (sunrise) and 1 (sunset), which the listener
        // then shows as "SUNSET: --" and "SUNRISE: --".
        return times == null ? "--" : context.methods.getSunRiseSetTime(times[index].getTime());
    }

    /**
     * copy the info text to the clipboard
     */
    private void copyInfo(){
        try {
            // Built from the TextViews, so it copies exactly what is on screen at this moment.
            String text = prepareText();
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", text));
            // Requested only after the clip is set, so a clipboard failure skips the toast and is
            // recorded instead.
            context.scheduleTask(Enums.LiveDataMsg.ShowToastMsg, "Copied");
        }
        catch (Exception er){
            FirebaseCrashlytics.getInstance().recordException(er);
        }
    }

    /**
     * build the info text for copy and share
     */
    private String prepareText(){
        // Starts empty; if a view read throws, the text built up to that point is returned,
        // possibly still empty.
        String text = "";
        try {
            text = currentDay.getText() + " " + gMTInfo.getText() + "\n";
            text = text + "EXACT TIME " + localInfo.getText() + "\n\n";
            // Each line lists sunset before sunrise, each keeping its own prefix, e.g. "OFFICIAL
            // SUNSET: ... SUNRISE: ...".
            text = text + "OFFICIAL " + sunsetOfficial.getText() + " " + sunRiseOfficial.getText() + "\n";
            text = text + "CIVIL " + sunsetCivil.getText() + " " + sunRiseCivil.getText() + "\n";
            text = text + "NAUTIC. " + sunsetNautic.getText() + " " + sunRiseNautic.getText() + "\n";
            text = text + "ASTRON. " + sunsetAstron.getText() + " " + sunRiseAstron.getText() + "\n\n";
            text = text + "ALTITUDE " + altitude.getText() + "\n";
            text = text + "SPEED " + speedTxt.getText() + "\n\n";
            // Pressure shows whatever the layout or setPressure last put there; density is not
            // written anywhere in this class, so it carries its layout text.
            text = text + "BAROMETRIC PRESSURE --> " + pressure.getText() + "\n";
            text = text + "DENSITY OF AIR --> " + density.getText() + "\n";
        }
        catch (Exception er){
            FirebaseCrashlytics.getInstance().recordException(er);
        }
        return text;
    }

    /**
     * color the SUNSET / SUNRISE labels blue
     */
    private void setBlueColor(){
        try {
            // Wraps each current label so a span can be attached; this runs after every fix
            // rewrites the labels.
            SpannableString sunsetOfficialTxt = new SpannableString(sunsetOfficial.getText());
            SpannableString sunsetCivilTxt = new SpannableString(sunsetCivil.getText());
            SpannableString sunsetNauticTxt = new SpannableString(sunsetNautic.getText());
            SpannableString sunsetAstronTxt = new SpannableString(sunsetAstron.getText());
            SpannableString sunRiseOfficialTxt = new SpannableString(sunRiseOfficial.getText());
            SpannableString sunRiseCivilTxt = new SpannableString(sunRiseCivil.getText());
            SpannableString sunRiseNauticTxt = new SpannableString(sunRiseNautic.getText());
            SpannableString sunRiseAstronTxt = new SpannableString(sunRiseAstron.getText());

            //create clickable span for blue color
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.blue_gps_info));
                }
            };
            // Ranges 0..7 and 0..8 cover exactly "SUNSET:" and "SUNRISE:"; changing the prefixes
            // written in onLocationChanged means changing these ends too.
            sunsetOfficialTxt.setSpan(clickableSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sunsetOfficial.setText(sunsetOfficialTxt);
            // LinkMovementMethod routes touches to the span, and the transparent highlight hides
            // the color a tap would otherwise draw.
            sunsetOfficial.setMovementMethod(LinkMovementMethod.getInstance());
            sunsetOfficial.setHighlightColor(Color.TRANSPARENT);
            sunRiseOfficialTxt.setSpan(clickableSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sunRiseOfficial.setText(sunRiseOfficialTxt);
            sunRiseOfficial.setMovementMethod(LinkMovementMethod.getInstance());
            sunRiseOfficial.setHighlightColor(Color.TRANSPARENT);
            sunsetCivilTxt.setSpan(clickableSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sunsetCivil.setText(sunsetCivilTxt);
            sunsetCivil.setMovementMethod(LinkMovementMethod.getInstance());
            sunsetCivil.setHighlightColor(Color.TRANSPARENT);
            sunRiseCivilTxt.setSpan(clickableSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sunRiseCivil.setText(sunRiseCivilTxt);
            sunRiseCivil.setMovementMethod(LinkMovementMethod.getInstance());
            sunRiseCivil.setHighlightColor(Color.TRANSPARENT);
            sunsetNauticTxt.setSpan(clickableSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sunsetNautic.setText(sunsetNauticTxt);
            sunsetNautic.setMovementMethod(LinkMovementMethod.getInstance());
            sunsetNautic.setHighlightColor(Color.TRANSPARENT);
            sunRiseNauticTxt.setSpan(clickableSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sunRiseNautic.setText(sunRiseNauticTxt);
            sunRiseNautic.setMovementMethod(LinkMovementMethod.getInstance());
            sunRiseNautic.setHighlightColor(Color.TRANSPARENT);
            sunsetAstronTxt.setSpan(clickableSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sunsetAstron.setText(sunsetAstronTxt);
            sunsetAstron.setMovementMethod(LinkMovementMethod.getInstance());
            sunsetAstron.setHighlightColor(Color.TRANSPARENT);
            sunRiseAstronTxt.setSpan(clickableSpan, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sunRiseAstron.setText(sunRiseAstronTxt);
            sunRiseAstron.setMovementMethod(LinkMovementMethod.getInstance());
            sunRiseAstron.setHighlightColor(Color.TRANSPARENT);
        }
        catch (Exception er){
            FirebaseCrashlytics.getInstance().recordException(er);
        }
    }

    /**
     * set pressure in UI according to the unit setting
     */
    private void setPressure(double pressure){
        // Same unit test as the location listener, read again at each pressure reply.
        if(context.configSettings.getUnit().equals(context.getResources().getString(R.string.metric))){
            //convert pressure from inches of mercury into millibar value
            String pressureUnit=String.valueOf(pressure * 33.864);
            if(pressureUnit.contains("."))
                pressureUnit=pressureUnit.substring(0,Math.min(pressureUnit.length(), pressureUnit.indexOf(".")+4));
            //make text size small for mbar unit
             SpannableString pressureTxt = new SpannableString(pressureUnit+" mbar");
            // Shrinks the last four characters, exactly "mbar".
            pressureTxt.setSpan(new RelativeSizeSpan(0.8f), pressureTxt.length() - 4, pressureTxt.length(), 0);
            this.pressure.setText(pressureTxt);
        }
        else {
            //imperial value inches of mercury
            String pressureUnit=String.valueOf(pressure);
            //make text size small for inch hg unit
            SpannableString pressureTxt = new SpannableString(pressureUnit+" inch hg");
            // Imperial shows the raw double with no trimming; the last seven characters, "inch
            // hg", are shrunk.
            pressureTxt.setSpan(new RelativeSizeSpan(0.8f), pressureTxt.length() - 7, pressureTxt.length(), 0);
            this.pressure.setText(pressureTxt);
        }
    }

    /**
     * send the info text to be shared
     */
    private void shareInfo(){
        try {
            String text = prepareText();
            // The prepared text is handed to the host under Share; this fragment starts no share
            // itself.
            context.scheduleTask(Enums.LiveDataMsg.Share, text);
        }
        catch (Exception er){
            FirebaseCrashlytics.getInstance().recordException(er);
        }
    }

    /**
     * Expects at least two entries from the host helper, day name then date, and upper-cases the
     * date. It runs only from onResume, so it shows the day as of the last resume.
     */
    private void getCurrentDayInfo(){
        try {
            //get current day detail
            String[] values = context.methods.getCurrentDayInfo();
            String day = values[0];
            String date = values[1];
            //combine day and date
            currentDay.setText(day + " " + date.toUpperCase());
        }
        catch (Exception er){
            FirebaseCrashlytics.getInstance().recordException(er);
        }
    }

    /**
     * get time info and set in UI
     */
    private void getCurrentTimeInfo(){
        // Like the day info, this runs only in onResume, so the shown times are a snapshot, not a
        // running clock.
        try {
            String[] values = context.methods.getCurrentTimeInfo();
            String gmtTime = values[0], localTime = values[1], gmtTime12h = values[2], localTime12h = values[3];
            // This shows, for example, "GMT  12:00:00/ 12:00:00 PM", with the 24-hour time first and
            // then the 12-hour time as returned at index 2. Index order from getCurrentTimeInfo is
            // GMT 24-hour time, local 24-hour time, GMT 12-hour time, local 12-hour time.
            gMTInfo.setText("GMT  " + gmtTime + "/ " + gmtTime12h);
            localInfo.setText("LOC  " + localTime + "/ " + localTime12h);
            // handle differents colors for text label GMT , LOC
            // keeping GMT LOC with blue color
            SpannableString gmtText = new SpannableString(gMTInfo.getText());
            SpannableString localText = new SpannableString(localInfo.getText());

            //create clickable span for blue color
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.blue_gps_info));
                }
            };
            //bind blue color for GMT
            gmtText.setSpan(clickableSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            gMTInfo.setText(gmtText);
            gMTInfo.setMovementMethod(LinkMovementMethod.getInstance());
            gMTInfo.setHighlightColor(Color.TRANSPARENT);
            //bind blue color for LOC
            localText.setSpan(clickableSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            localInfo.setText(localText);
            localInfo.setMovementMethod(LinkMovementMethod.getInstance());
            localInfo.setHighlightColor(Color.TRANSPARENT);
            //end change color
        }
        catch (Exception er){
            FirebaseCrashlytics.getInstance().recordException(er);
        }

    }

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            // The cast requires the host to be GpsStatusMainActivity, and it must happen before
            // onCreateView, which already uses the activity's services.
            this.context = (GpsStatusMainActivity) context;
        }
        catch (Exception er){
            FirebaseCrashlytics.getInstance().recordException(er);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a second call the existing root is returned without rebinding views or registering
        // another location listener.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.gs_fragment_gpsinfo, container, false);
                currentDay = (TextView) rootView.findViewById(R.id.gpsInfoDay);
                gMTInfo = (TextView) rootView.findViewById(R.id.gpsInfoGMTInfo);
                localInfo = (TextView) rootView.findViewById(R.id.gpsInfoLocalInfo);
                sunsetOfficial = (TextView) rootView.findViewById(R.id.gpsInfoSunsetOfficial);
                sunsetCivil = (TextView) rootView.findViewById(R.id.gpsInfoSunsetCivil);
                sunsetNautic = (TextView) rootView.findViewById(R.id.gpsInfoSunsetNautic);
                sunsetAstron = (TextView) rootView.findViewById(R.id.gpsInfoSunsetAstron);
                sunRiseOfficial = (TextView) rootView.findViewById(R.id.gpsInfoSunRiseOfficial);
                sunRiseCivil = (TextView) rootView.findViewById(R.id.gpsInfoSunRiseCivil);
                sunRiseNautic = (TextView) rootView.findViewById(R.id.gpsInfoSunRiseNautic);
                sunRiseAstron = (TextView) rootView.findViewById(R.id.gpsInfoSunRiseAstron);
                altitude = (TextView) rootView.findViewById(R.id.gpsInfoAltitude);
                speedTxt = (TextView) rootView.findViewById(R.id.gpsInfoSpeed);
                pressure = (TextView) rootView.findViewById(R.id.gpsInfoPressure);
                density = (TextView) rootView.findViewById(R.id.gpsInfoDensity);
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // 0 is PackageManager.PERMISSION_GRANTED; without fine location no seed is shown
                // and no updates are requested.
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    //use the most recent of the last known gps and network locations
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    // A missing fix counts as time 0. The gps fix wins only when strictly newer;
                    // on a tie, including both missing, the network fix is passed, and the
                    // listener drops it if it is null.
                    long gpsTime = gpsLocation != null ? gpsLocation.getTime() : 0L;
                    long networkTime = networkLocation != null ? networkLocation.getTime() : 0L;
                    if (gpsTime - networkTime > 0L)
                        locationListener.onLocationChanged(gpsLocation);
                    else
                        locationListener.onLocationChanged(networkLocation);
                    // GPS updates every 2000 ms with no minimum distance, delivered to the same
                    // listener used for the seed.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 0.0f, locationListener);
                }
            }
            catch (Exception er){
                FirebaseCrashlytics.getInstance().recordException(er);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The observer is attached once with the activity as lifecycle owner, so it follows
            // the activity's lifecycle rather than this fragment's view.
            if (taskInfoChanged == null) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
            }
            // Day and time are refreshed on every resume.
            getCurrentDayInfo();
            getCurrentTimeInfo();
        }
        catch (Exception er){
            FirebaseCrashlytics.getInstance().recordException(er);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal is tied to onDestroy, matching the rootView that survives view recreation;
        // passing the same listener instance stops the updates requested in onCreateView.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

}
