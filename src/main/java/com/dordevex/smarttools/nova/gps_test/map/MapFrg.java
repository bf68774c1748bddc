/*
 * Shows a Google map centred on the latest device fix next to a compass dial that plots each
 * tracked satellite by azimuth and elevation. The lifecycle drives the work: onCreateView binds
 * views and builds the compass, the location manager and, on API 24 and later, the GNSS callback;
 * onResume starts the compass and location work, and onPause and onStop tear it down again.
 * Satellite status arrives through the GnssStatus callback or the older GpsStatus listener, is
 * filtered by constellation toggles held on the hosting GpsStatusMainActivity, and is redrawn by
 * addViews. Location fixes pass through locationListener, which stores them, forwards them to the
 * activity and recentres the map.
 */
package com.dordevex.smarttools.nova.gps_test.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;
import com.dordevex.smarttools.nova.gps_test.common.Enums;
import com.dordevex.smarttools.nova.gps_test.map.view_pager.FragmentAdapter;
import com.dordevex.smarttools.nova.gps_test.model.SatelliteInfo;
import com.dordevex.smarttools.nova.gpslocations.utilities.Compass;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the click handler for the toolbar buttons, as the GpsStatus listener used below API 24,
 * and as the map-ready callback. The host must be a GpsStatusMainActivity, because onAttach casts
 * to it and most methods read that activity's fields or call its scheduleTask.
 */
public class MapFrg extends Fragment implements View.OnClickListener, GpsStatus.Listener, OnMapReadyCallback {
    private LayoutInflater layoutInflater;  //Inflates children satels layouts
    private FragmentAdapter adapter;      //View pager adapter
    private MapView mapView;  //Map view to show the map
    /**
     * Set by setHeight to 80% of the display width in pixels and read by addViews to scale each
     * satellite's distance from the dial centre; it stays 0 until setHeight succeeds.
     */
    private int compassSize;     //size of compass layout
    private Compass compass;     //Compass to listen to devicr azimuth
    private View rootView;    //the view of the fragment
    private LocationManager locationManager; //Location mnager to listen to location changes
    private GpsStatusMainActivity context;  //the context attached to the fragment
    /**
     * Stays null until the first non-null fix reaches locationListener; onMapReady only moves the
     * camera once this is set.
     */
    private Location curLocation = null;   //Current and last location
    /**
     * Used only to post locationRunnable with a one second delay and to cancel it in onPause and
     * onStop.
     */
    private Handler locationHandler = new Handler();  //Handler to get last location
    private TextView mapTitle; //The title of map which also changed to match the current page
    private LinearLayout copyLyt;  // Used to copy all map page data
    private LinearLayout shareLyt;   // Used to send all data to other apps
    private ImageView leftArrow;    //Left arrow icon
    private ImageView rightArrow;  //Right arrow icon
    private ImageView leftCycle;  //Left cycle icon
    private ImageView rightCycle;  //Right cycle icon
    private ImageView mapIcon;    //The map tool bar icon which navigates back
    private ViewPager viewPager;  //View pager
    private RelativeLayout compassLyt;   //compass layout
    private RelativeLayout insertSatelsLyt;  //the layout which the satellites is inserted in it
    /**
     * Start angle of the next rotation animation; adjustArrow updates it after starting its
     * animations, so each animation begins where the previous one ended.
     */
    private float currentAzimuth;           //current heading value
    /**
     * Created only in onCreateView when the SDK is API 24 or later, so it stays null on older
     * devices, where the GpsStatus listener is used instead.
     */
    private GnssStatus.Callback gnssCallback;    //gnss call back for android nougat and later
    /**
     * Set by onMapReady; while it is still null, onViewCreated sets up the MapView, and
     * locationListener skips recentring.
     */
    private GoogleMap googleMap;
    /**
     * Starting coordinate for the camera, replaced with the current fix each time onMapReady runs
     * with a known location.
     */
    private LatLng mapLocation = new LatLng(-33.87365, 151.20689);
    /**
     * Loads the page indicator icons in the view pager's page change listener.
     */
    Picasso picasso = Picasso.get();

    /**
     * Runnable which retries reading the last known location
     */
    private Runnable locationRunnable = new Runnable() {
        // Repeats the last-known-location lookup that initLocationListener does, without
        // registering for updates. Without the fine location permission it does nothing and posts
        // no further retry.
        @Override
        public void run() {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    long gpsTime = 0;
                    long networkTime = 0;
                    if (gpsLocation != null)
                        gpsTime = gpsLocation.getTime();
                    if (networkLocation != null)
                        networkTime = networkLocation.getTime();
                    // Picks the more recent fix by comparing times; a missing location counts as
                    // time 0. On a tie, including both being null, networkLocation is passed, and a null
                    // location makes the listener post this runnable again after 1000 ms, so it
                    // keeps retrying until a location exists or onPause/onStop removes it.
                    if (gpsTime - networkTime > 0)
                        locationListener.onLocationChanged(gpsLocation);
                    else
                        locationListener.onLocationChanged(networkLocation);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    /**
     * @return Listener to register in compass
     */
    private Compass.CompassListener getCompassListener() {
        // Each heading the Compass reports is handed straight to adjustArrow.
        return new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(float azimuth) {
                adjustArrow(azimuth);
            }
        };
    }

    /**
     * @param azimuth new device Heading
     */
    private void adjustArrow(float azimuth) {
        // Two opposite rotations run per heading: the compass layout turns from minus the old
        // heading to minus the new one, and each satellite info view turns from plus the old
        // heading to plus the new one. Every rotation pivots on the view's centre (0.5 relative on
        // both axes). Example: the heading moves from 30 to 45, so the dial animates from -30 to
        // -45 degrees and each label from 30 to 45 degrees, each over 200 ms.
        try {
            Animation compassLytAnimation = new RotateAnimation(-currentAzimuth, -azimuth,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            compassLytAnimation.setDuration(200);
            compassLytAnimation.setRepeatCount(0);
            // Fill-after keeps the end angle once the animation finishes; otherwise the view would
            // jump back to 0 between headings.
            compassLytAnimation.setFillAfter(true);
            compassLyt.startAnimation(compassLytAnimation);
            // Only the satellites currently in insertSatelsLyt are turned; views that addViews
            // inserts later start unrotated until the next heading arrives.
            int childs = insertSatelsLyt.getChildCount();
            for (int i = 0; i < childs; ++i) {
                View info;
                info = insertSatelsLyt.getChildAt(i).findViewById(R.id.satelLiteCompassViewInfo);
                Animation animation = new RotateAnimation(currentAzimuth, azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                animation.setRepeatCount(0);
                animation.setFillAfter(true);
                info.startAnimation(animation);
            }
            // Written only after all animations have started; if any step above throws, the stored
            // heading keeps its old value and the next animation starts from there.
            currentAzimuth = azimuth;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Called to insert views which have the information of each satellite
     */
    private void addViews(ArrayList<SatelliteInfo> sats) {
        try {
            insertSatelsLyt.removeAllViews();
            // An empty list leaves the layer cleared, which is what hides the satellites when none
            // pass the filters.
            if(sats.size()==0)
                return;
            //Loop through each satellite and show its location on compass
            for (int i = 0; i < sats.size(); ++i) {
                SatelliteInfo sat = sats.get(i);
                float azimuth = sat.azimuth;
                // The ratio is 0 for a satellite straight overhead (elevation 90) and 1 on the
                // horizon (elevation 0). The distance below multiplies it by 88% of compassSize,
                // worked out in integer arithmetic. Example: compassSize 800 gives 800*88/100 =
                // 704, and elevation 45 gives ratio 0.5, so distance is 352.
                float distRatio = (90f - sat.elevationDegrees) / 90.0f;
                //total Distance that the satellite appears
                float distance = distRatio * ((compassSize * 88) / 100);
                //create the info view
                LinearLayout info = (LinearLayout) layoutInflater.inflate
                        (R.layout.gs_satel_lite_compass_view, null);
                TextView bg = (TextView) info.findViewById(R.id.satelLiteCompassViewNumber);
                TextView satDetails = (TextView) info.findViewById(R.id.satelLiteCompassViewName);
                // The view is centred, so padding on one side widens it and moves its content by
                // half the padding. A distance of 88% of compassSize therefore places a horizon
                // satellite 44% of the dial's width from the centre.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                info.setLayoutParams(lp);

                //Each quarter depends on a special equation
                if (0 <= azimuth && azimuth < 90) {
                    double xProgress = azimuth;
                    xProgress = xProgress * Math.PI / 180.0d;
                    info.setPadding((int) (Math.sin(xProgress) * distance), 0, 0,
                            (int) (Math.cos(xProgress) * distance));
                } else if (90 <= azimuth && azimuth < 180) {
                    double yProg = 180.0f - azimuth;
                    yProg = yProg * Math.PI / 180.0d;
                    info.setPadding((int) (Math.sin(yProg) * distance), (int) (Math.cos(yProg) * distance),
                            0, 0);
                } else if (180 <= azimuth && azimuth < 270) {
                    double xProgress = 270.0f - azimuth;
                    xProgress = xProgress * Math.PI / 180.0d;
                    info.setPadding(0, (int) (Math.sin(xProgress) * distance), (int) (Math.cos(xProgress) * distance), 0);
                } else {
                    double xProgress = 360.0f - azimuth;
                    xProgress = xProgress * Math.PI / 180.0d;
                    info.setPadding(0, 0, (int) (Math.sin(xProgress) * distance), (int) (Math.cos(xProgress) * distance));
                }
                // The badge is picked by signal strength bands: below 10, below 20, below 30,
                // below 50, then everything else, each with the drawable named for that band.
                // Satellites used in the fix get the in-use drawable with black text, and the
                // others get the in-view drawable with in_view_stroke_clr text. Example: snr 25
                // and used in fix gives the yellow in-use drawable with black text.
                if (sat.snr < 10.0f) {
                    if (sat.isFixed) {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_red_cycle_in_use));
                        bg.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_red_cycle_in_view));
                        bg.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                } else if (sat.snr < 20.0f) {
                    if (sat.isFixed) {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_orange_cycle_in_use));
                        bg.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_orange_cycle_in_view));
                        bg.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                } else if (sat.snr < 30.0f) {
                    if (sat.isFixed) {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_yellow_cycle_in_use));
                        bg.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_yellow_cycle_in_view));
                        bg.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                } else if (sat.snr < 50.0f) {
                    if (sat.isFixed) {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_light_green_in_use));
                        bg.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_light_green_in_view));
                        bg.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                } else {
                    if (sat.isFixed) {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_green_in_use));
                        bg.setTextColor(context.getResources().getColor(android.R.color.black));
                    } else {
                        bg.setBackground(context.getResources().getDrawable(R.drawable.gs_satellite_green_in_view));
                        bg.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
                    }
                }

                //setting satellite info
                if (sat.type == GnssStatus.CONSTELLATION_UNKNOWN) {
                    satDetails.setText(context.getResources().getString(R.string.sat_unk));
                } else if (sat.type == GnssStatus.CONSTELLATION_GPS) {
                    satDetails.setText(context.getResources().getString(R.string.sat_gps));
                } else if (sat.type == GnssStatus.CONSTELLATION_SBAS) {
                    satDetails.setText(context.getResources().getString(R.string.sat_sba));
                } else if (sat.type == GnssStatus.CONSTELLATION_GLONASS) {
                    satDetails.setText(context.getResources().getString(R.string.sat_glo));
                } else if (sat.type == GnssStatus.CONSTELLATION_QZSS) {
                    satDetails.setText(context.getResources().getString(R.string.sat_qzs));
                } else if (sat.type == GnssStatus.CONSTELLATION_BEIDOU) {
                    satDetails.setText(context.getResources().getString(R.string.sat_bei));
                } else if (sat.type == GnssStatus.CONSTELLATION_GALILEO) {
                    satDetails.setText(context.getResources().getString(R.string.sat_gal));
                } else if (sat.type == GnssStatus.CONSTELLATION_IRNSS) {
                    satDetails.setText(context.getResources().getString(R.string.sat_irn));
                }
                String satelNumStr = String.valueOf(sat.number);
                bg.setText(satelNumStr);
                // Views are inserted in list order, so a later satellite is drawn over an earlier
                // one where they overlap.
                insertSatelsLyt.addView(info, i);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Init the location manager
     */
    private void initLocationListener() {
        // Seeds locationListener with the newer of the GPS and network last-known fixes, then
        // registers for live updates and satellite status. It is called from onResume, so the
        // registrations are repeated each time the fragment resumes. Without the fine location
        // permission nothing is registered and no retry is scheduled.
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                long gpsTime = 0;
                long networkTime = 0;
                if (gpsLocation != null)
                    gpsTime = gpsLocation.getTime();
                if (networkLocation != null)
                    networkTime = networkLocation.getTime();
                // A missing fix counts as time 0, and ties go to the network fix. When both are
                // null, onLocationChanged receives null and starts the one-second retry through
                // locationRunnable.
                if (gpsTime - networkTime > 0)
                    locationListener.onLocationChanged(gpsLocation);
                else
                    locationListener.onLocationChanged(networkLocation);
                // Asks the GPS provider for updates at most every 1000 ms, with no minimum
                // distance between fixes.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, locationListener);
                // API 24 and later use the GnssStatus callback built in onCreateView; older
                // versions register this fragment as the GpsStatus listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    locationManager.registerGnssStatusCallback(gnssCallback);
                else
                    locationManager.addGpsStatusListener(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets the compass size to 80% of the device's width
     */
    private void setHeight() {
        // Sizes the compass square from the default display width. Example: a width of 1080 px
        // gives (1080*80)/100 = 864 px for both height and width. It is called from onCreateView,
        // so the adjusted layout params are in place before the view is first laid out.
        try {
            Display display = context.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int dWidth = size.x;
            compassSize = (dWidth * 80) / 100;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) compassLyt.getLayoutParams();
            lp.height = compassSize;
            lp.width = compassSize;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                    GpsStatus results = locationManager.getGpsStatus(null);
                    if (results != null) {
                        Iterable<GpsSatellite> sats = results.getSatellites();
                        Iterator<GpsSatellite> iterator = sats.iterator();
                        ArrayList<SatelliteInfo> satelsInfo = new ArrayList<>();
                        while (iterator.hasNext()) {
                            SatelliteInfo satel = new SatelliteInfo();
                            GpsSatellite satellite = iterator.next();
                            satel.isFixed = satellite.usedInFix();
                            satel.snr = satellite.getSnr();
                            satel.number = satellite.getPrn();
                            satel.azimuth = satellite.getAzimuth();
                            satel.elevationDegrees = satellite.getElevation();
                            // Satellites with no signal (snr 0 or below) are dropped before they
                            // are classified.
                            if (satel.snr <= 0f)
                                continue;
                            // The constellation is inferred from PRN membership in the activity's
                            // sets, checked in the order GPS, GLONASS, QZSS, SBAS, so the first
                            // set that holds the PRN wins. A PRN in none of them becomes unknown.
                            if (context.gpsSatelPrn.contains(satel.number))
                                satel.type = GnssStatus.CONSTELLATION_GPS;
                            else if (context.glonasSatelPrn.contains(satel.number))
                                satel.type = GnssStatus.CONSTELLATION_GLONASS;
                            else if (context.qzsSatelPrn.contains(satel.number))
                                satel.type = GnssStatus.CONSTELLATION_QZSS;
                            else if (context.sbasSatelPrn.contains(satel.number))
                                satel.type = GnssStatus.CONSTELLATION_SBAS;
                            else
                                satel.type = GnssStatus.CONSTELLATION_UNKNOWN;
                            // Each satellite passes only if the activity's toggle for its
                            // constellation is on; unknown satellites are governed by
                            // unknownEnabled.
                            if (satel.type == GnssStatus.CONSTELLATION_GPS) {
                                if (!context.gpsEnabled)
                                    continue;
                            } else if (satel.type == GnssStatus.CONSTELLATION_SBAS) {
                                if (!context.sbasEnabled)
                                    continue;
                            } else if (satel.type == GnssStatus.CONSTELLATION_GLONASS) {
                                if (!context.glonasEnabled)
                                    continue;
                            } else if (satel.type == GnssStatus.CONSTELLATION_QZSS) {
                                if (!context.qzssEnabled)
                                    continue;
                            } else if (satel.type == GnssStatus.CONSTELLATION_BEIDOU) {
                                if (!context.beidouEnabled)
                                    continue;
                            } else if (satel.type == GnssStatus.CONSTELLATION_GALILEO) {
                                if (!context.galileoEnabled)
                                    continue;
                            } else if (satel.type == GnssStatus.CONSTELLATION_IRNSS) {
                                if (!context.irnssEnabled)
                                    continue;
                            } else {
                                if (!context.unknownEnabled)
                                    continue;
                            }
                            satelsInfo.add(satel);
                        }
                        // Called even when every satellite was filtered out, so the dial is
                        // cleared instead of showing stale positions.
                        addViews(satelsInfo);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Location listener which listents to location changes
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                if (location == null) {
                    locationHandler.postDelayed(locationRunnable, 1000);
                    return;
                }
                curLocation = location;
                context.scheduleTask(Enums.LiveDataMsg.UpdateLocationInfo, location);
                if (googleMap != null) {
                    // Reuses onMapReady so the camera animates to the new fix with the same zoom
                    // as the first placement.
                    onMapReady(googleMap);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // The remaining LocationListener callbacks are left empty.
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public void onClick(final View view) {
        try {
            view.setEnabled(false);
            int id = view.getId();
            if (id == R.id.mapIcon) {
                context.onBackPressed();
            } else if (id == R.id.mapCopyLyt) {
                context.scheduleTask(Enums.LiveDataMsg.Copy, viewPager.getCurrentItem());
            } else if (id == R.id.mapShareLyt) {
                context.scheduleTask(Enums.LiveDataMsg.PrepareShare, viewPager.getCurrentItem());
            }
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

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            super.onAttach(context);
            this.context = (GpsStatusMainActivity) context;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.gs_fragment_map, container, false);
                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                compassLyt = (RelativeLayout) rootView.findViewById(R.id.mapCompassLyt);
                insertSatelsLyt = (RelativeLayout) rootView.findViewById(R.id.mapInsertSatelsLyt);
                mapTitle = (TextView) rootView.findViewById(R.id.mapTitle);
                leftArrow = (ImageView) rootView.findViewById(R.id.mapLeftArrow);
                rightArrow = (ImageView) rootView.findViewById(R.id.mapRightArrow);
                leftCycle = (ImageView) rootView.findViewById(R.id.mapLeftCycle);
                rightCycle = (ImageView) rootView.findViewById(R.id.mapRightCycle);
                mapIcon = (ImageView) rootView.findViewById(R.id.mapIcon);
                copyLyt = (LinearLayout) rootView.findViewById(R.id.mapCopyLyt);
                shareLyt = (LinearLayout) rootView.findViewById(R.id.mapShareLyt);
                mapIcon.setOnClickListener(this);
                copyLyt.setOnClickListener(this);
                shareLyt.setOnClickListener(this);
                viewPager = (ViewPager) rootView.findViewById(R.id.mapViewPager);
                // Pages are served through the activity's fragment manager.
                adapter = new FragmentAdapter(context.getSupportFragmentManager());
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        String title = adapter.getPageTitle(position).toString();
                        mapTitle.setText(title);
                        if (position == 0) {
                            leftArrow.setVisibility(View.INVISIBLE);
                            rightArrow.setVisibility(View.VISIBLE);
                            picasso.load(R.drawable.gs_current_frg_icon).into(leftCycle);
                            picasso.load(R.drawable.gs_next_frg_icon).into(rightCycle);
                        } else if (position == 1) {
                            leftArrow.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.INVISIBLE);
                            picasso.load(R.drawable.gs_next_frg_icon).into(leftCycle);
                            picasso.load(R.drawable.gs_current_frg_icon).into(rightCycle);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                viewPager.setAdapter(adapter);
                // Runs before any satellite update can arrive, so addViews has a non-zero
                // compassSize to scale with.
                setHeight();
                compass = new Compass(context);
                Compass.CompassListener cl = getCompassListener();
                compass.setListener(cl);
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Satellites are filtered by the constellation toggles before their other
                    // fields are read. Those with a carrier-to-noise density of 0 or below are
                    // dropped, and the rest are handed to addViews as one batch.
                    gnssCallback = new GnssStatus.Callback() {
                        @Override
                        public void onSatelliteStatusChanged(GnssStatus status) {
                            ArrayList<SatelliteInfo> satelsidList = new ArrayList<>();
                            for (int i = 0; i < status.getSatelliteCount(); ++i) {
                                SatelliteInfo satel = new SatelliteInfo();
                                satel.type = status.getConstellationType(i);
                                if (satel.type == GnssStatus.CONSTELLATION_GPS) {
                                    if (!context.gpsEnabled)
                                        continue;
                                } else if (satel.type == GnssStatus.CONSTELLATION_SBAS) {
                                    if (!context.sbasEnabled)
                                        continue;
                                } else if (satel.type == GnssStatus.CONSTELLATION_GLONASS) {
                                    if (!context.glonasEnabled)
                                        continue;
                                } else if (satel.type == GnssStatus.CONSTELLATION_QZSS) {
                                    if (!context.qzssEnabled)
                                        continue;
                                } else if (satel.type == GnssStatus.CONSTELLATION_BEIDOU) {
                                    if (!context.beidouEnabled)
                                        continue;
                                } else if (satel.type == GnssStatus.CONSTELLATION_GALILEO) {
                                    if (!context.galileoEnabled)
                                        continue;
                                } else if (satel.type == GnssStatus.CONSTELLATION_IRNSS) {
                                    if (!context.irnssEnabled)
                                        continue;
                                } else {
                                    if (!context.unknownEnabled)
                                        continue;
                                }
                                // The carrier-to-noise density in dB-Hz is stored as snr, so the
                                // colour bands in addViews apply to it directly.
                                satel.snr = status.getCn0DbHz(i);
                                satel.isFixed = status.usedInFix(i);
                                satel.number = status.getSvid(i);
                                satel.azimuth = status.getAzimuthDegrees(i);
                                satel.elevationDegrees = status.getElevationDegrees(i);
                                if (satel.snr <= 0f)
                                    continue;
                                satelsidList.add(satel);
                            }
                            addViews(satelsidList);
                        }
                    };
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            compass.stop();
            locationManager.removeUpdates(locationListener);
            locationHandler.removeCallbacks(locationRunnable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            else
                locationManager.removeGpsStatusListener(this);
            if (mapView != null)
                mapView.onPause();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (mapView != null)
                mapView.onResume();
            compass.start();
            initLocationListener();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            if (mapView != null)
                mapView.onStart();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
            if (mapView != null)
                mapView.onStop();
            compass.stop();
            locationManager.removeUpdates(locationListener);
            locationHandler.removeCallbacks(locationRunnable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            else
                locationManager.removeGpsStatusListener(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The MapView is only set up while no map has been delivered. It is driven by hand
            // from the fragment's lifecycle callbacks, all but destroy, as the activity shows this
            // fragment again with the same view.
            if (googleMap == null) {
                mapView = (MapView) view.findViewById(R.id.mapFragment);
                mapView.onCreate(savedInstanceState);
                mapView.onResume();
                // The map arrives asynchronously in onMapReady.
                mapView.getMapAsync(this);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.googleMap = googleMap;
            if (curLocation != null && googleMap != null) {
                mapLocation = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
                this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 16.0f));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
