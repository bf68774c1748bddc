/*
 * Shows a live sky view of the satellites a device receives: a compass dial with one marker per
 * satellite placed by azimuth and elevation, a horizontal list, in-view and in-use counts, time to
 * first fix, the fix type read from NMEA GSA sentences, and the magnetic declination at the latest
 * location. On API 24+ the satellite data come from a GnssStatus.Callback and an
 * OnNmeaMessageListener. Older releases use the fragment's own GpsStatus listener methods. Both
 * paths filter satellites by constellation flags kept on the host activity, refresh the adapter
 * and the dial, and forward the data through the activity's task scheduler when the satellites
 * dialog is showing. Listeners are registered in onResume through initLocationListener and removed
 * in onPause and onStop, while LiveData messages from the activity re-apply settings or retry
 * registration.
 */
package com.dordevex.smarttools.nova.gps_test.satellites;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;
import com.dordevex.smarttools.nova.gps_test.common.Enums;
import com.dordevex.smarttools.nova.gps_test.model.SatelliteInfo;
import com.dordevex.smarttools.nova.gps_test.model.TaskInfo;
import com.dordevex.smarttools.nova.gpslocations.utilities.Compass;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The fragment implements the legacy GpsStatus listener interfaces itself, so below API 24 it can
 * register itself as the status and NMEA listener. One click handler serves all four toolbar
 * buttons.
 */
@SuppressLint("InflateParams")
public class SatellitesFrg extends Fragment implements View.OnClickListener, GpsStatus.Listener, GpsStatus.NmeaListener {

    private View rootView, gnsStatusView;
    /**
     * The host activity, set in onAttach. Constellation flags, PRN lists, stored settings, dialogs
     * and the task scheduler are all reached through it.
     */
    private GpsStatusMainActivity context;
    private RecyclerView recyclerView;
    private SatelliteRva satelliteRva;
    private ImageView mapBtn, compassBtn, satelLitesBtn, settingsBtn, compassWOutArrow, compassWithArrow;
    private RelativeLayout compassLyt, insertSatelsLyt;
    private TextView direction, inViewTxt, inUseTxt, firstFixTime, declination, gnsStatusText;
    private LinearLayout topLyt;
    private Compass compass;
    /**
     * The rotation last applied to the dial, in degrees. Each new animation starts from it, so the
     * dial turns on from where it stopped instead of jumping.
     */
    private float currentAzimuth;
    private LocationManager locationManager;
    /**
     * Stays non-null once the activity's LiveData is observed, and onResume uses that as a
     * once-only guard.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * Both values are measured in setHeight from the top layout's height and stay 0 until the
     * first pre-draw pass. compassSize scales marker distances in addViews. triangleTopMrg is
     * passed to the settings and satellites dialogs.
     */
    private int triangleTopMrg = 0, compassSize;
    private GnssStatus.Callback gnssCallback;
    private OnNmeaMessageListener nmeaListener;
    /**
     * The latest declination and DOP strings. Each is "-" until a location or a GSA sentence with
     * a fix supplies a value, and the satellites button passes them to its dialog.
     */
    private String declinationStr = "-", hdop = "-", vdop = "-", pdop = "-";
    /**
     * Accuracies in metres from the latest location. verticalAccuracy is only written on API 26+
     * and otherwise stays 0.
     */
    private float horizontalAccuracy = 0.0f, verticalAccuracy = 0.0f;
    /**
     * Limits the enable-GPS dialog to one showing per fragment instance.
     */
    private boolean isGpsDisabledShowed = false;
    private LayoutInflater layoutInflater;


    /**
     * Copies each constellation on/off setting from the stored config onto the activity fields
     * that both satellite callbacks read on every report. It runs when the view is built and after
     * a Save message, so a changed setting takes effect from the next status update.
     */
    private void updateSatelsVisibility() {
        try {
            context.gpsEnabled = context.configSettings.getGPS();
            context.glonasEnabled = context.configSettings.getGLONAS();
            context.galileoEnabled = context.configSettings.getGALILEO();
            context.beidouEnabled = context.configSettings.getBEIDOU();
            context.qzssEnabled = context.configSettings.getQZSS();
            context.sbasEnabled = context.configSettings.getSBAS();
            context.irnssEnabled = context.configSettings.getIRNSS();
            context.unknownEnabled = context.configSettings.getUNKNOWN();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Sizes the compass square once the top layout has its real height, using one-shot pre-draw
     * listeners. Example: a 400 px top layout gives compassSize (400*85)/100 = 340 and
     * triangleTopMrg (400*90)/100 = 360.
     */
    private void setHeight() {
        try {
            topLyt.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first limits the body to the first draw. The isAlive
                    // check is there because calling removeOnPreDrawListener on a dead observer
                    // throws.
                    if (topLyt.getViewTreeObserver().isAlive())
                        topLyt.getViewTreeObserver().removeOnPreDrawListener(this);

                    int height = topLyt.getHeight();
                    compassSize = (height * 85) / 100;
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) compassLyt.getLayoutParams();
                    lp.height = compassSize;
                    lp.width = compassSize;
                    compassLyt.setLayoutParams(lp);
                    triangleTopMrg = (height * 90) / 100;
                    return true;
                }
            });

            // The same one-shot pattern for the list: once the list is laid out, its measured
            // height goes to the adapter.
            recyclerView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (recyclerView.getViewTreeObserver().isAlive())
                                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            int rvHeight = recyclerView.getHeight();
                            satelliteRva.setRowHeight(rvHeight);
                            return true;
                        }
                    });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Handles messages the activity posts through its LiveData. It is registered once in onResume
     * with the activity as lifecycle owner, and message types not listed here are ignored.
     */
    Observer taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case Save:
                        // Resets the settings button tag to the switched_off text, then re-reads
                        // the constellation flags and the keep-screen-on setting from the saved
                        // config.
                        settingsBtn.setTag(context.getResources().getString(R.string.switched_off));
                        updateSatelsVisibility();
                        updateScreenTimeOut();
                        break;
                    case PermissionGranted:
                    // A permission grant and a GPS-disabled notice both retry registration.
                    // initLocationListener checks the permission and the provider again itself.
                    case GPSDisabled:
                        initLocationListener();
                        break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };


    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window so it matches the stored setting.
     * The flag applies to the whole window, not just this fragment.
     */
    private void updateScreenTimeOut() {
        try {
            if (context.configSettings.getKEEPSCREENON())
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to any other activity type throws ClassCastException here, and every later use
        // of context depends on this cast.
        this.context = (GpsStatusMainActivity) context;
    }

    /**
     * Does nothing without fine-location permission. If the GPS provider is off, the first call
     * only shows the enable-GPS dialog and returns, and later calls register anyway. Otherwise it
     * seeds the declination from the newer last-known fix, requests GPS updates, and adds the
     * status and NMEA listeners that match the API level.
     */
    private void initLocationListener() {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The flag is set before the dialog appears, so any later call, such as one from a
                // GPSDisabled message, skips this branch.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !isGpsDisabledShowed) {
                    isGpsDisabledShowed = true;
                    context.commonUtility.showGPSEnableDialog();
                    return;
                }

                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // A missing fix counts as time 0, which lets the other provider win the comparison
                // below.
                long gpsTime = 0;
                long networkTime = 0;

                if (null != gpsLocation) {
                    gpsTime = gpsLocation.getTime();
                }
                if (null != networkLocation) {
                    networkTime = networkLocation.getTime();
                }

                // Uses the newer fix. Example: GPS at 5000 ms and network at 4000 ms gives 1000 >
                // 0, so the GPS fix is used. Equal times, or both fixes missing, choose the
                // network fix. That fix may be null, and a null starts the one-second retry in
                // locationListener.
                if (0 < gpsTime - networkTime) {
                    locationListener.onLocationChanged(gpsLocation);
                } else {
                    locationListener.onLocationChanged(networkLocation);
                }

                // Asks for updates every 3000 ms at most with no minimum distance, delivered to
                // the same listener that received the seed fix.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener);

                // GnssStatus callbacks and the message-based NMEA listener exist from API 24. The
                // objects registered in this branch were built in onCreateView under the same
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locationManager.registerGnssStatusCallback(gnssCallback);
                    locationManager.addNmeaListener(nmeaListener);
                } else {
                    locationManager.addGpsStatusListener(this);
                    locationManager.addNmeaListener(this);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the view only on the first call. rootView is kept, so a later call for the same
     * instance returns the same view with its listeners and adapter intact. An exception during
     * setup is recorded, and whatever was built so far is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            try {
                rootView = inflater.inflate(R.layout.gs_fragment_satel_lites, container, false);
                // A separate inflater from the activity is kept for inflating satellite markers in
                // addViews.
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                compassLyt = rootView.findViewById(R.id.satelLitesCompassLyt);
                compassWOutArrow = rootView.findViewById(R.id.satelLitesCompassWithoutArrow);
                compassWithArrow = rootView.findViewById(R.id.satelLitesCompassWithArrow);
                direction = rootView.findViewById(R.id.satelLitesDirection);
                inViewTxt = rootView.findViewById(R.id.satelLitesInView);
                inUseTxt = rootView.findViewById(R.id.satelLitesInUse);
                firstFixTime = rootView.findViewById(R.id.satelLitesFirstFixTime);
                declination = rootView.findViewById(R.id.satelLitesDeclination);
                gnsStatusView = rootView.findViewById(R.id.satelLitesGnsStatusView);
                gnsStatusText = rootView.findViewById(R.id.satelLitesGnsStatusText);
                topLyt = rootView.findViewById(R.id.satelLitesTopLyt);
                insertSatelsLyt = rootView.findViewById(R.id.satelLitesInsertSatelsLyt);

                mapBtn = rootView.findViewById(R.id.satelLitesMapBtn);
                compassBtn = rootView.findViewById(R.id.satelLitesCompassBtn);
                satelLitesBtn = rootView.findViewById(R.id.satelLitesBtn);
                settingsBtn = rootView.findViewById(R.id.satelLitesSettingsBtn);

                // All four buttons share onClick, which tells them apart by view id.
                mapBtn.setOnClickListener(this);
                compassBtn.setOnClickListener(this);
                satelLitesBtn.setOnClickListener(this);
                settingsBtn.setOnClickListener(this);

                satelliteRva = new SatelliteRva(context);
                recyclerView = rootView.findViewById(R.id.satelLitesRecyclerView);
                // A horizontal list whose whole content is replaced on every status report.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                recyclerView.hasFixedSize();


                recyclerView.setAdapter(satelliteRva);

                // Compass readings drive the dial rotation and the degree label through
                // getCompassListener. The sensor is started in onResume or when the compass button
                // is switched on.
                compass = new Compass(context);
                Compass.CompassListener cl = getCompassListener();
                compass.setListener(cl);

                // The constellation flags must be set before the status callbacks start filtering.
                updateSatelsVisibility();
                updateScreenTimeOut();

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                // Built only on API 24+. On older releases gnssCallback stays null, and the
                // fragment's GpsStatus methods handle the same work.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    gnssCallback = new GnssStatus.Callback() {

                        @Override
                        public void onFirstFix(int ttffMillis) {
                            super.onFirstFix(ttffMillis);
                            // The first-fix text comes from the activity's helper, not from
                            // ttffMillis.
                            String firstFix = context.methods.getFirstFixTime();
                            firstFixTime.setText(firstFix);
                        }

                        @Override
                        public void onSatelliteStatusChanged(GnssStatus status) {

                            int inView = 0, inUse = 0;

                            ArrayList<SatelliteInfo> arrayList = new ArrayList<>();

                            for (int i = 0; i < status.getSatelliteCount(); i++) {
                                SatelliteInfo satelliteInfo = new SatelliteInfo();
                                satelliteInfo.type = status.getConstellationType(i);

                                boolean isConstellationEnabled;

                                // Maps the reported constellation type to its flag on the
                                // activity. Any type not listed, including unknown, follows the
                                // unknown flag.
                                if (satelliteInfo.type == GnssStatus.CONSTELLATION_GPS) {
                                    isConstellationEnabled = context.gpsEnabled;
                                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_SBAS) {
                                    isConstellationEnabled = context.sbasEnabled;
                                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_GLONASS) {
                                    isConstellationEnabled = context.glonasEnabled;
                                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_QZSS) {
                                    isConstellationEnabled = context.qzssEnabled;
                                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_BEIDOU) {
                                    isConstellationEnabled = context.beidouEnabled;
                                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_GALILEO) {
                                    isConstellationEnabled = context.galileoEnabled;
                                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_IRNSS) {
                                    isConstellationEnabled = context.irnssEnabled;
                                } else {
                                    isConstellationEnabled = context.unknownEnabled;
                                }

                                if (isConstellationEnabled) {
                                    satelliteInfo.snr = status.getCn0DbHz(i);
                                    satelliteInfo.isFixed = status.usedInFix(i);
                                    satelliteInfo.number = status.getSvid(i);
                                    satelliteInfo.azimuth = status.getAzimuthDegrees(i);
                                    satelliteInfo.elevationDegrees = status.getElevationDegrees(i);

                                    // The fields are filled before this check, but a signal of 0
                                    // or less means the satellite is neither counted, listed nor
                                    // drawn.
                                    if (satelliteInfo.snr <= 0.0f) {
                                        continue;
                                    }

                                    inView += 1;
                                    if (status.usedInFix(i)) inUse += 1;
                                    arrayList.add(satelliteInfo);
                                }
                            }
                            inViewTxt.setText(String.valueOf(inView));
                            inUseTxt.setText(String.valueOf(inUse));


                            // Replaces the adapter content and redraws every row, then addViews
                            // rebuilds the dial markers from the same list.
                            satelliteRva.clear();
                            satelliteRva.addAll(arrayList);
                            satelliteRva.notifyDataSetChanged();

                            addViews(arrayList);

                            // The open satellites dialog receives the same list through the
                            // activity's task scheduler, not by a direct call.
                            if (null != context.commonUtility.satelLiteDialog && context.commonUtility.satelLiteDialog.isShowing()) {
                                context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogSatelInfo, arrayList);
                            }
                        }
                    };
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Sentences from the API 24+ listener go to the same parser as the legacy
                    // callback, and the timestamp is ignored.
                    nmeaListener = (message, timestamp) -> nmeaReader(message);
                }

                // Shows the calibration dialog when the stored setting asks for it. Because of the
                // rootView guard, this runs once per fragment instance.
                if (context.configSettings.getCalibration()) {
                    context.commonUtility.showCalibrationDlg();
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return rootView;
    }


    private Compass.CompassListener getCompassListener() {
        // Every azimuth reading both rotates the dial and updates the degree label.
        return new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(float azimuth) {
                adjustArrow(azimuth);
                adjustSotwLabel(azimuth);
            }
        };
    }


    /**
     * Cuts the azimuth at the decimal point, which truncates rather than rounds. Example: 123.7
     * shows as 123° and -5.9 as -5°. While the compass button is off, the label reads 0° whatever
     * the reading.
     */
    private void adjustSotwLabel(float azimuth) {
        try {
            String sotwLabelStr = String.valueOf(azimuth);
            if (sotwLabelStr.contains(".")) {
                String[] split = sotwLabelStr.split("\\.");
                sotwLabelStr = split[0];
            }
            // Compares against the button's tag text, which onClick toggles between the
            // switched_on and switched_off strings.
            if (compassBtn.getTag().equals(context.getResources().getString(R.string.switched_on)))
                direction.setText(sotwLabelStr + "\u00B0");
            else
                direction.setText("0" + "\u00B0");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Animates the dial from currentAzimuth to the new heading over 200 ms, and fillAfter keeps
     * the end rotation. Every marker's info box turns through the same angles with the opposite
     * sign. When the compass is off, both turn toward 0 and currentAzimuth resets, so switching on
     * later starts from north.
     */
    private void adjustArrow(float azimuth) {
        try {
            if (compassBtn.getTag().equals(context.getResources().getString(R.string.switched_on))) {

                // The dial turns by the negative heading. Example: heading 90 rotates it -90°,
                // counter-clockwise, which brings the dial's east side to the top.
                Animation compassLytAnimation = new RotateAnimation(-currentAzimuth, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                compassLytAnimation.setDuration(200);
                compassLytAnimation.setRepeatCount(0);
                compassLytAnimation.setFillAfter(true);

                compassLyt.startAnimation(compassLytAnimation);

                int count = insertSatelsLyt.getChildCount();
                for (int i = 0; i < count; i++) {

                    View child = insertSatelsLyt.getChildAt(i);
                    LinearLayout satelLiteCompassViewInfo = child.findViewById(R.id.satelLiteCompassViewInfo);
                    // Markers use the positive angles, the reverse of the dial, with the same 200
                    // ms timing so both animations run together.
                    Animation animation = new RotateAnimation(currentAzimuth, azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(true);

                    satelLiteCompassViewInfo.startAnimation(animation);
                }

                // Stored so the next reading animates on from here.
                currentAzimuth = azimuth;

            } else {
                Animation compassLytAnimation = new RotateAnimation(currentAzimuth, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                compassLytAnimation.setDuration(200);
                compassLytAnimation.setRepeatCount(0);
                compassLytAnimation.setFillAfter(true);

                compassLyt.startAnimation(compassLytAnimation);


                int count = insertSatelsLyt.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = insertSatelsLyt.getChildAt(i);
                    LinearLayout satelLiteCompassViewInfo = child.findViewById(R.id.satelLiteCompassViewInfo);
                    Animation animation = new RotateAnimation(currentAzimuth, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(true);
                    satelLiteCompassViewInfo.startAnimation(animation);
                }

                currentAzimuth = 0;

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Clears the dial and redraws every satellite as an inflated label centred in insertSatelsLyt.
     * The label is then pushed off-centre with padding on one or two sides. The compass is 0 px
     * before setHeight has measured the layout, so until then every radius is 0 and all markers
     * sit at the centre.
     */
    private void addViews(ArrayList<SatelliteInfo> marks) {
        try {
            insertSatelsLyt.removeAllViews();
            // An empty list leaves the dial with no markers.
            if (marks.size() == 0) {
                return;
            }
            for (int i = 0; i < marks.size(); i++) {
                SatelliteInfo satelliteInfo = marks.get(i);
                float ang = satelliteInfo.azimuth;
                // Worked numbers: compassSize 340 gives a maximum radius of 29920/100 = 299 by
                // integer division. Elevation 30° gives a ratio of 60/90 ≈ 0.667, so the radius is
                // about 199 px. Elevation 90° gives 0 px.
                float distRatio = (90.0f - satelliteInfo.elevationDegrees) / 90.0f;
                // distance from the compass centre: zenith at the centre, horizon at 88% of the compass size
                float radius = distRatio * ((compassSize * 88) / 100);

                LinearLayout viewLyt = (LinearLayout) layoutInflater.inflate(R.layout.gs_satel_lite_compass_view, null);
                TextView number = viewLyt.findViewById(R.id.satelLiteCompassViewNumber);
                TextView name = viewLyt.findViewById(R.id.satelLiteCompassViewName);

                // Centring the marker and then padding one side shifts its visible content toward
                // the opposite side. Left padding moves it right and bottom padding moves it up,
                // which puts north at the top.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                viewLyt.setLayoutParams(lp);

                // North to east: left padding moves the marker right by r·sin and bottom padding
                // moves it up by r·cos. Example: azimuth 45° with a radius of 199 gives about 140
                // px of each, placing it up and to the right.
                if (0 <= ang && ang < 90) {
                    double az = ang;
                    az = (az * Math.PI) / 180;
                    viewLyt.setPadding((int) (radius * Math.sin(az)), 0, 0, (int) (radius * Math.cos(az)));

                } else if (90 <= ang && ang < 180) {
                    double az = 180 - ang;
                    az = (az * Math.PI) / 180;
                    viewLyt.setPadding((int) (radius * Math.sin(az)), ((int) (radius * Math.cos(az))), 0, 0);

                } else if (180 <= ang && ang < 270) {
                    double az = 270 - ang;
                    az = (az * Math.PI) / 180;
                    viewLyt.setPadding(0, ((int) (radius * Math.sin(az))), ((int) (radius * Math.cos(az))), 0);

                } else {
                    double az = 360 - ang;
                    az = (az * Math.PI) / 180;
                    viewLyt.setPadding(0, 0, ((int) (radius * Math.sin(az))), ((int) (radius * Math.cos(az))));

                }


                // Signal bands choose the marker colour: below 10 red, 10 to 20 orange, 20 to 30
                // yellow, 30 to 50 light green, and 50 and above green. Satellites used in the fix
                // get the in-use drawable with black text, and the others get the in-view drawable
                // with the stroke colour. Example: snr 25, used in the fix, gives the yellow
                // in-use circle.
                if (satelliteInfo.snr < 10.0f) {
                    if (satelliteInfo.isFixed) {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_red_cycle_in_use));
                        number.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_red_cycle_in_view));
                        number.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                } else if (satelliteInfo.snr < 20.0f) {
                    if (satelliteInfo.isFixed) {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_orange_cycle_in_use));
                        number.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_orange_cycle_in_view));
                        number.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                } else if (satelliteInfo.snr < 30.0f) {
                    if (satelliteInfo.isFixed) {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_yellow_cycle_in_use));
                        number.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_yellow_cycle_in_view));
                        number.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                } else if (satelliteInfo.snr < 50.0f) {
                    if (satelliteInfo.isFixed) {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_light_green_in_use));
                        number.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_light_green_in_view));
                        number.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                } else {
                    if (satelliteInfo.isFixed) {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_green_in_use));
                        number.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        number.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_green_in_view));
                        number.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                }

                // A type outside these eight keeps whatever text the marker layout already has.
                if (satelliteInfo.type == GnssStatus.CONSTELLATION_UNKNOWN) {
                    name.setText(context.getResources().getString(R.string.sat_unk));
                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_GPS) {
                    name.setText(context.getResources().getString(R.string.sat_gps));
                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_SBAS) {
                    name.setText(context.getResources().getString(R.string.sat_sba));
                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_GLONASS) {
                    name.setText(context.getResources().getString(R.string.sat_glo));
                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_QZSS) {
                    name.setText(context.getResources().getString(R.string.sat_qzs));
                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_BEIDOU) {
                    name.setText(context.getResources().getString(R.string.sat_bei));
                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_GALILEO) {
                    name.setText(context.getResources().getString(R.string.sat_gal));
                } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_IRNSS) {
                    name.setText(context.getResources().getString(R.string.sat_irn));
                }

                String numberStr = String.valueOf(satelliteInfo.number);
                number.setText(numberStr);

                // The layout was cleared above, so i always equals the current child count, and
                // markers keep the list order.
                insertSatelsLyt.addView(viewLyt, i);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Reads only sentences whose first field is $GPGSA, ignoring case. Other sentences, including
     * GSA from other talker prefixes such as $GNGSA, leave the status unchanged. In the NMEA GSA
     * layout, field 2 is the fix mode: 2 shows 2D FIX, 3 shows 3D FIX, and anything else shows NO
     * FIX.
     */
    void nmeaReader(String nmea) {
        try {
            // Empty fields survive the split, so field positions stay fixed, and only trailing
            // empty fields are dropped. A sentence too short for an index used below throws, and
            // the catch records it after the status views have already been updated.
            String[] nmeaSplit = nmea.split(",");
            if (nmeaSplit[0].equalsIgnoreCase("$GPGSA")) {
                if (nmeaSplit[2].equals("2") || nmeaSplit[2].equals("3")) {
                    if (nmeaSplit[2].equals("2")) {
                        gnsStatusView.setBackground(context.getResources().getDrawable(R.drawable.gs_box_layout_gns_status_orange));
                        gnsStatusText.setText("2D FIX");
                        gnsStatusText.setTextColor(context.getResources().getColor(R.color.snr_orange));
                    } else {
                        gnsStatusView.setBackground(context.getResources().getDrawable(R.drawable.gs_box_layout_gns_status_green));
                        gnsStatusText.setText("3D FIX");
                        gnsStatusText.setTextColor(context.getResources().getColor(R.color.snr_green));
                    }

                    // In the GSA layout, fields 15, 16 and 17 are PDOP, HDOP and VDOP. The last
                    // field carries the "*checksum" suffix, which is cut off. Example: "1.1*3A"
                    // yields "1.1", and "*3A" yields an empty string.
                    hdop = nmeaSplit[16];
                    vdop = nmeaSplit[17].split("\\*")[0];
                    pdop = nmeaSplit[15];

                    if (null != context.commonUtility.satelLiteDialog && context.commonUtility.satelLiteDialog.isShowing()) {
                        // Empty DOP fields are not forwarded to the dialog, but the stored strings
                        // already hold them, and the satellites button passes them on.
                        if (!hdop.isEmpty() && !vdop.isEmpty() && !pdop.isEmpty()) {
                            Object[] userObjs = new Object[]{hdop, vdop, pdop};
                            context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogDopInfo, userObjs);
                        }
                    }
                } else {
                    gnsStatusView.setBackground(context.getResources().getDrawable(R.drawable.gs_box_layout_gns_status_red));
                    gnsStatusText.setText("NO FIX");
                    gnsStatusText.setTextColor(context.getResources().getColor(R.color.snr_red));
                    // The DOP values are reset to "-" only while the dialog is open. Otherwise the
                    // values from the last sentence with a fix stay stored.
                    if (null != context.commonUtility.satelLiteDialog && context.commonUtility.satelLiteDialog.isShowing()) {
                        hdop = "-";
                        vdop = "-";
                        pdop = "-";
                        Object[] obj = new Object[]{"-", "-", "-"};
                        context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogDopInfo, obj);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Receives GPS updates and the seed fix from initLocationListener. A non-null location updates
     * declination and accuracy. A null one schedules a re-read of the last-known fixes one second
     * later. Because that re-read calls back into this method, the retry repeats every second
     * until a fix exists or permission is gone.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                if (location == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                                long gpsTime = 0;
                                long networkTime = 0;

                                if (null != gpsLocation) {
                                    gpsTime = gpsLocation.getTime();
                                }
                                if (null != networkLocation) {
                                    networkTime = networkLocation.getTime();
                                }

                                if (0 < gpsTime - networkTime) {
                                    locationListener.onLocationChanged(gpsLocation);
                                } else {
                                    locationListener.onLocationChanged(networkLocation);
                                }
                            }
                        }
                    }, 1000);
                } else {

                    // GeomagneticField evaluates its field model at this latitude, longitude,
                    // altitude in metres and fix time in milliseconds, so the declination follows
                    // both place and date.
                    GeomagneticField geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), location.getTime());
                    String formattedDeclination = String.valueOf((double) geomagneticField.getDeclination());
                    // Keeps at most two decimals. Example: "-4.56789" shows as "-4.56", "5.5" stays.
                    if (formattedDeclination.contains(".")) {
                        int dotIndex = formattedDeclination.indexOf(".");
                        formattedDeclination = formattedDeclination.substring(0, Math.min(formattedDeclination.length(), dotIndex + 3));
                    }

                    // getAccuracy is the horizontal accuracy radius in metres. Vertical accuracy
                    // needs API 26, so older releases keep the previous value, which starts at 0.
                    horizontalAccuracy = location.getAccuracy();

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        verticalAccuracy = location.getVerticalAccuracyMeters();
                    }

                    declinationStr = formattedDeclination;
                    declination.setText(formattedDeclination);

                    // Forwards accuracy and declination to the open satellites dialog through the
                    // task scheduler. When the dialog is closed, the stored fields are used the
                    // next time it opens.
                    if (null != context.commonUtility.satelLiteDialog && context.commonUtility.satelLiteDialog.isShowing()) {
                        Object[] userObjs = new Object[]{horizontalAccuracy, verticalAccuracy, declinationStr};
                        context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogDeclinAccurInfo, userObjs);
                    }

                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Provider and status changes are ignored here. A disabled GPS provider is handled by
        // initLocationListener's dialog instead.
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * Registers the LiveData observer and the layout measurement only on the first resume, because
     * taskInfoChanged stays set afterwards. The compass restarts only if its button is on.
     * Location, status and NMEA listeners are registered on every resume, pairing with their
     * removal in onPause.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if (null == taskInfoChanged) {
                taskInfoChanged = context.getTaskInfoForObserve();
                taskInfoChanged.observe(context, taskInfoObserver);
                setHeight();
            }

            if (compassBtn.getTag().equals(context.getResources().getString(R.string.switched_on)))
                compass.start();

            initLocationListener();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Undoes what onResume started: the compass sensor, location updates, and the status
            // and NMEA listeners for the running API level.
            compass.stop();
            locationManager.removeUpdates(locationListener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.unregisterGnssStatusCallback(gnssCallback);
                locationManager.removeNmeaListener(nmeaListener);
            } else {
                locationManager.removeGpsStatusListener(this);
                locationManager.removeNmeaListener(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            // Runs the same removals as onPause, and any exception is recorded instead of thrown.
            super.onStop();
            compass.stop();
            locationManager.removeUpdates(locationListener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.unregisterGnssStatusCallback(gnssCallback);
                locationManager.removeNmeaListener(nmeaListener);
            } else {
                locationManager.removeGpsStatusListener(this);
                locationManager.removeNmeaListener(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Each button is disabled on tap and re-enabled 200 ms later from the finally block, even
     * after an exception, so a quick double tap runs the action once. The cast expects every
     * button to carry a String tag.
     */
    @Override
    public void onClick(View v) {
        try {
            v.setEnabled(false);
            String tag = (String) v.getTag();
            switch (v.getId()) {
                case R.id.satelLitesMapBtn:
                    context.showFragment(v);
                    break;
                // Toggles by tag text. Switching on starts the sensor. Switching off only swaps
                // the icon and the dial image and does not stop the sensor, so any further
                // readings take adjustArrow's else branch and hold the dial at 0.
                case R.id.satelLitesCompassBtn:
                    if (tag.equals(context.getResources().getString(R.string.switched_off))) {
                        compassBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_compass_on_icon));
                        v.setTag(context.getResources().getString(R.string.switched_on));
                        compassWithArrow.setVisibility(View.VISIBLE);
                        compassWOutArrow.setVisibility(View.GONE);
                        compass.start();
                    } else {
                        compassBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.gs_compass_off_icon));
                        v.setTag(context.getResources().getString(R.string.switched_off));
                        compassWithArrow.setVisibility(View.GONE);
                        compassWOutArrow.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.satelLitesSettingsBtn:
                    // triangleTopMrg is 0 if the button is tapped before setHeight's first
                    // pre-draw pass has run.
                    context.commonUtility.showSettingsDialog(triangleTopMrg);
                    break;

                case R.id.satelLitesBtn:
                    // Passes the latest stored declination, accuracies and DOP strings, which are
                    // "-" or 0 until data arrive.
                    context.commonUtility.showSatellitesDialog(declinationStr, horizontalAccuracy, verticalAccuracy, hdop, vdop, pdop, triangleTopMrg);
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            new Handler().postDelayed(() -> enableView(v), 200);
        }

    }

    /**
     * A static helper for the delayed re-enable in onClick. It touches only the view it is given.
     */
    static void enableView(View v) {
        v.setEnabled(true);
    }

    @Override
    public void onGpsStatusChanged(int event) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
                    String firstFix = context.methods.getFirstFixTime();
                    firstFixTime.setText(firstFix);

                } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                    // Passing null makes getGpsStatus allocate a new status object holding the
                    // latest satellites.
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    if (null != gpsStatus) {
                        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                        Iterator<GpsSatellite> satelliteIterator = satellites.iterator();
                        int inView = 0, inUse = 0;
                        ArrayList<SatelliteInfo> arrayList = new ArrayList<>();

                        while (satelliteIterator.hasNext()) {
                            SatelliteInfo satelliteInfo = new SatelliteInfo();
                            GpsSatellite gpsSatellite = satelliteIterator.next();
                            satelliteInfo.isFixed = gpsSatellite.usedInFix();
                            satelliteInfo.snr = gpsSatellite.getSnr();
                            satelliteInfo.number = gpsSatellite.getPrn();
                            satelliteInfo.azimuth = gpsSatellite.getAzimuth();
                            satelliteInfo.elevationDegrees = gpsSatellite.getElevation();

                            // Unlike the newer path, the signal check runs before the
                            // constellation check. Either check drops the satellite, so the counts
                            // come out the same.
                            if (satelliteInfo.snr <= 0.0f) {
                                continue;
                            }

                            // The first matching list wins when a PRN appears in more than one.
                            // Example: a PRN listed for both GPS and SBAS is treated as GPS.
                            if (context.gpsSatelPrn.contains(satelliteInfo.number))
                                satelliteInfo.type = GnssStatus.CONSTELLATION_GPS;
                            else if (context.glonasSatelPrn.contains(satelliteInfo.number))
                                satelliteInfo.type = GnssStatus.CONSTELLATION_GLONASS;
                            else if (context.qzsSatelPrn.contains(satelliteInfo.number))
                                satelliteInfo.type = GnssStatus.CONSTELLATION_QZSS;
                            else if (context.sbasSatelPrn.contains(satelliteInfo.number))
                                satelliteInfo.type = GnssStatus.CONSTELLATION_SBAS;
                            else
                                satelliteInfo.type = GnssStatus.CONSTELLATION_UNKNOWN;

                            boolean isConstellationDisabled;

                            if (satelliteInfo.type == GnssStatus.CONSTELLATION_GPS) {
                                isConstellationDisabled = !context.gpsEnabled;
                            } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_SBAS) {
                                isConstellationDisabled = !context.sbasEnabled;
                            } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_GLONASS) {
                                isConstellationDisabled = !context.glonasEnabled;
                            } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_QZSS) {
                                isConstellationDisabled = !context.qzssEnabled;
                            } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_BEIDOU) {
                                isConstellationDisabled = !context.beidouEnabled;
                            } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_GALILEO) {
                                isConstellationDisabled = !context.galileoEnabled;
                            } else if (satelliteInfo.type == GnssStatus.CONSTELLATION_IRNSS) {
                                isConstellationDisabled = !context.irnssEnabled;
                            } else {
                                isConstellationDisabled = !context.unknownEnabled;
                            }

                            if (isConstellationDisabled) {
                                continue;
                            }

                            if (gpsSatellite.usedInFix()) inUse += 1;
                            inView += 1;
                            arrayList.add(satelliteInfo);
                        }
                        inViewTxt.setText(String.valueOf(inView));
                        inUseTxt.setText(String.valueOf(inUse));

                        satelliteRva.clear();
                        satelliteRva.addAll(arrayList);
                        satelliteRva.notifyDataSetChanged();

                        addViews(arrayList);

                        if (null != context.commonUtility.satelLiteDialog && context.commonUtility.satelLiteDialog.isShowing()) {
                            context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogSatelInfo, arrayList);
                        }

                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        try {
            nmeaReader(nmea);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
