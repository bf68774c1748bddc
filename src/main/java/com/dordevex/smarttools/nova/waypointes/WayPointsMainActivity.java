/*
 * Hosts the waypoint tool's screens, swapping four fragments through one container under a bottom
 * navigation bar and keeping the bar's selection in step with the back stack. Clicks from views
 * and fragments arrive at public handlers that read a payload from the clicked view's tag, wrap it
 * with a message kind in a TaskInfo and pass it to TaskScheduler. The activity also observes the
 * scheduler's LiveData and acts on the kinds that concern it directly: toasts, sharing, the
 * keep-screen-on flag, the end of the intro and opening location settings. initUtilities must run
 * before anything that uses the preferences, configSettings, methods or the scheduler. A broadcast
 * receiver posts a GoToMyLocation message when the GPS provider is switched on.
 */
package com.dordevex.smarttools.nova.waypointes;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.waypointes.common.CommonUtility;
import com.dordevex.smarttools.nova.waypointes.common.Enums;
import com.dordevex.smarttools.nova.waypointes.common.Methods;
import com.dordevex.smarttools.nova.waypointes.intro.IntroFrg;
import com.dordevex.smarttools.nova.waypointes.location.LocationFrg;
import com.dordevex.smarttools.nova.waypointes.model.TaskInfo;
import com.dordevex.smarttools.nova.waypointes.model.WayPointInfo;
import com.dordevex.smarttools.nova.waypointes.navigate.NavigateFrg;
import com.dordevex.smarttools.nova.waypointes.observer.TaskScheduler;
import com.dordevex.smarttools.nova.waypointes.preferences.ConfigSettings;
import com.dordevex.smarttools.nova.waypointes.settings.SettingsFrg;
import com.dordevex.smarttools.nova.waypointes.way_points.WayPointsFrg;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;

public class WayPointsMainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {


    //Shared Preferences
    public SharedPreferences SharedPrefs;
    public SharedPreferences.Editor SharedPrefsEditor;

    /**
     * The tab fragments are created on first selection and then reused, so each tab has a single
     * instance for the activity's lifetime.
     */
    private LocationFrg locationFrg;
    public NavigateFrg navigateFrg;
    private WayPointsFrg wayPointsFrg;
    private SettingsFrg settingsFrg;

    public CommonUtility commonUtility;
    public Methods methods;
    public ConfigSettings configSettings;

    public HashMap<String, HashMap<String, Long>> pinsHashMap = new HashMap<String, HashMap<String, Long>>();
    public ArrayList<WayPointInfo> pinsArray = new ArrayList<WayPointInfo>();
    /**
     * Reacts only to PROVIDERS_CHANGED_ACTION; broadcasts with the other action the filter admits
     * are ignored, and so is GPS being switched off, since only the enabled case posts
     * GoToMyLocation (with null data).
     */
    private BroadcastReceiver gpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                LocationManager locationManager = (LocationManager)
                        context.getSystemService(Context.LOCATION_SERVICE);
                //noinspection ConstantConditions
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    scheduleTask(Enums.LiveDataMsg.GoToMyLocation, null);

                }
            }
        }
    };
    private BottomNavigationView navigationView;
    private View dividerView;
    private TaskScheduler taskScheduler;
    /**
     * Held so that initUtilities attaches the observer only once, however often it runs.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    private Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;

    /**
     * Handles only the message kinds that act on the activity itself; kinds such as NavigatePin,
     * AddMark or Rename reach the default branch and are left to other observers. ShowToastMsg and
     * Share do nothing unless data is a String. Unlike the rest of the class, exceptions here are
     * dropped without being recorded.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case ShowToastMsg: {
                        if (taskInfo.data instanceof String) {
                            String msg = (String) taskInfo.data;
                            commonUtility.showToast(msg);
                        }
                        break;
                    }
                    case Share: {
                        if (taskInfo.data instanceof String) {
                            String msg = (String) taskInfo.data;
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                            startActivity(Intent.createChooser(intent, "Share via"));
                        }
                        break;
                    }
                    case UpdateScreenTimeOut: {
                        updateScreenTimeOut();
                        break;
                    }
                    case IntroFinished: {
                        configSettings.setAppFirstOpen(false);
                        // Selecting the item fires onNavigationItemSelected, which commits
                        // LocationFrg; with the first-open flag cleared, the next launch skips the
                        // intro.
                        navigationView.setSelectedItemId(R.id.nav_location_id);
                        break;
                    }
                    case EnableGps: {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Exception ignore) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // The layout must be set before any findViewById below, or the view fields would be
            // null.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_waypoints);

            // setNavigationBarColor exists only from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }

            // This replaces the default handler for every thread. Uncaught exceptions are recorded,
            // then handed on to the handler it replaced, which shows the crash and ends the process;
            // onDestroy puts that handler back.
            previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (previousUncaughtExceptionHandler != null) {
                        previousUncaughtExceptionHandler.uncaughtException(t, e);
                    }
                }
            });

            // If initUtilities fails partway, later fields stay null and the first use below
            // throws, which the outer catch records and which ends the rest of onCreate.
            initUtilities();

            dividerView = findViewById(R.id.prepareBottomDivider);

            navigationView = findViewById(R.id.navigation);
            navigationView.setOnNavigationItemSelectedListener(this);

            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
            // Unregistered in onDestroy; the receiver lives from here until then.
            registerReceiver(gpsSwitchStateReceiver, filter);

            // The request is asynchronous; a denial is handled in onRequestPermissionsResult.
            checkLocationPermissions();

            methods.getLocalWayPoints();

            updateScreenTimeOut();

            // On first open the intro is shown without a back stack entry and with the bar hidden;
            // otherwise selecting the location item commits LocationFrg through the navigation
            // listener.
            if (configSettings.getAppFirstOpen()) {
                commitIntroFragment(new IntroFrg(), "nav_intro");
                hideNavigationView();
            } else {
                navigationView.setSelectedItemId(R.id.nav_location_id);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Kept in its own try because unregistering a receiver that was never registered, for
            // instance when onCreate failed before registering it, throws
            // IllegalArgumentException.
            unregisterReceiver(gpsSwitchStateReceiver);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reinstates the handler saved in onCreate so the recording wrapper does not outlive the
        // activity.
        if (previousUncaughtExceptionHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(previousUncaughtExceptionHandler);
        }
        super.onDestroy();
    }

    /**
     * Each commit adds a back stack entry named by fragment.toString(), which onBackPressed parses
     * to find the fragment on top. commitAllowingStateLoss avoids the exception a normal commit
     * throws after state is saved, at the cost that such a transaction may not be restored.
     */
    private void commitFragment(Fragment fragment, String tag) {
        try {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.mainFragmentContainer, fragment, tag);
            fragmentTransaction.addToBackStack(fragment.toString()).commitAllowingStateLoss();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * No back stack entry is added, so the intro leaves the count at zero and Back from it goes to
     * the double-press exit path.
     */
    private void commitIntroFragment(Fragment fragment, String tag) {
        try {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.mainFragmentContainer, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each known item commits its fragment and returns true so the bar shows it selected; an
     * unknown id or an exception returns false and the selection stays. Reselecting a tab commits
     * again and adds another entry: Location, Navigate, Location gives three entries.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        try {


            switch (item.getItemId()) {
                case R.id.nav_location_id: {

                    if (locationFrg == null)
                        locationFrg = new LocationFrg();

                    commitFragment(locationFrg, "nav_home");
                }
                return true;
                case R.id.nav_navigate_id: {

                    if (navigateFrg == null)
                        navigateFrg = new NavigateFrg();

                    commitFragment(navigateFrg, "nav_friends");
                }
                return true;
                case R.id.nav_way_points_id: {

                    if (wayPointsFrg == null)
                        wayPointsFrg = new WayPointsFrg();

                    commitFragment(wayPointsFrg, "nav_subscribers");
                }
                return true;

                case R.id.nav_settings_id: {

                    if (settingsFrg == null)
                        settingsFrg = new SettingsFrg();

                    commitFragment(settingsFrg, "nav_likes");
                }
                return true;

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        try {
            FragmentManager fm = getSupportFragmentManager();

            // With one entry or none, popping would leave the container empty, so the double-press
            // exit runs instead. With [LocationFrg, NavigateFrg] the count is 2, the pop leaves
            // LocationFrg on top and menu item 0 is checked.
            if (fm.getBackStackEntryCount() > 1) {


                super.onBackPressed();

                // Back stack names come from Fragment.toString(), e.g. "LocationFrg{...}";
                // keep the bottom navigation selection in sync with the fragment now on top
                String fgTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                // A name without "{" makes indexOf return -1 and substring throw; the outer catch
                // records it and the selection is not updated. The menu indices below follow the
                // order of the bar's items.
                fgTag = fgTag.substring(0, fgTag.indexOf("{"));

                switch (fgTag) {
                    case "LocationFrg": {
                        navigationView.getMenu().getItem(0).setChecked(true);
                        break;
                    }
                    case "NavigateFrg": {
                        navigationView.getMenu().getItem(1).setChecked(true);
                        break;
                    }
                    case "WayPointsFrg": {
                        navigationView.getMenu().getItem(2).setChecked(true);
                        break;
                    }
                    case "SettingsFrg": {
                        navigationView.getMenu().getItem(3).setChecked(true);
                        break;
                    }
                    default: {
                        break;
                    }
                }

            } else {
                // The first press sets the flag and shows a toast; a second press within 2000 ms
                // finishes the activity. Once the delay passes the posted Runnable clears the
                // flag, so a later press starts over.
                if (doubleBackToExitPressedOnce) {
                    finish();
                    return;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Read and written only by onBackPressed and the reset Runnable it posts, both on the main
     * thread.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * The clicked view's tag must hold a WayPointInfo; any other type throws ClassCastException,
     * which is recorded. The tab switch comes first so that NavigateFrg is committed before
     * NavigatePin is posted.
     */
    public void onNavigate(View view) {

        try {

            WayPointInfo wayPointInfo = (WayPointInfo) view.getTag();
            if (wayPointInfo != null) {
                navigationView.setSelectedItemId(R.id.nav_navigate_id);
                scheduleTask(Enums.LiveDataMsg.NavigatePin, wayPointInfo);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Posts NavigateRadioBtn with the tagged waypoint without changing the selected tab.
     */
    public void onNavigateRadioBtn(View view) {

        try {

            WayPointInfo wayPointInfo = (WayPointInfo) view.getTag();
            if (wayPointInfo != null) {
                scheduleTask(Enums.LiveDataMsg.NavigateRadioBtn, wayPointInfo);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A null tag posts nothing; otherwise EditDelete carries the tagged waypoint.
     */
    public void onEditDelete(View view) {

        try {

            WayPointInfo wayPointInfo = (WayPointInfo) view.getTag();
            if (wayPointInfo != null) {
                scheduleTask(Enums.LiveDataMsg.EditDelete, wayPointInfo);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Needs no tag: switches to the navigate tab, then posts AddMark with null data.
     */
    public void onAddMark(View view) {

        try {

            navigationView.setSelectedItemId(R.id.nav_navigate_id);
            scheduleTask(Enums.LiveDataMsg.AddMark, null);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The tag is passed on as an Object[] without looking at its elements; a tag of another type
     * throws ClassCastException here.
     */
    public void onRename(View view) {

        try {

            Object[] wayPointInfoArr = (Object[]) view.getTag();
            if (wayPointInfoArr != null) {
                scheduleTask(Enums.LiveDataMsg.Rename, wayPointInfoArr);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Request code 101 is the value onRequestPermissionsResult checks for.
     */
    private void checkLocationPermissions() {
        try {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (requestCode == 101) {
                // Denial closes the activity; an empty result array, as when the request is
                // interrupted, leaves it open.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Each step runs only while its field is null, so calling this again creates nothing twice.
     * The scheduler must exist before getAppTask is read from it, and it is added as a lifecycle
     * observer so it follows the activity's lifecycle.
     */
    private void initUtilities() {
        try {

            if (SharedPrefs == null) {
                SharedPrefs = getSharedPreferences(getString(R.string.wp_preference_file_key), Context.MODE_PRIVATE);
                SharedPrefsEditor = SharedPrefs.edit();
            }

            if (configSettings == null)
                configSettings = new ConfigSettings(this);

            if (methods == null)
                methods = new Methods(this);

            if (commonUtility == null)
                commonUtility = new CommonUtility(this);

            if (taskScheduler == null) {
                taskScheduler = new TaskScheduler(this);
                getLifecycle().addObserver(taskScheduler);
            }

            if (taskInfoChanged == null) {
                taskInfoChanged = taskScheduler.getAppTask();
                // Observing with this activity as owner delivers changes only while it is at least
                // started and removes the observer when it is destroyed.
                taskInfoChanged.observe(this, taskInfoObserver);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Called at start and again on UpdateScreenTimeOut, so a changed setting applies at once; true
     * keeps the screen on while this window is shown.
     */
    private void updateScreenTimeOut() {
        try {
            if (configSettings.getScreen()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Returns null when the scheduler was never created, so callers must check before observing.
     */
    public LiveData<TaskInfo> getTaskInfoForObserve() {
        if (taskScheduler != null) {
            return taskScheduler.getAppTask();
        }
        return null;
    }

    /**
     * With no scheduler the message is dropped without any record.
     */
    public void scheduleTask(Enums.LiveDataMsg msg, Object data) {
        try {

            if (taskScheduler != null) {
                taskScheduler.scheduleTask(new TaskInfo(msg, data));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The divider is hidden together with the bar so no stray line stays on screen.
     */
    private void hideNavigationView() {

        navigationView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

    }

    /**
     * Shows the bar and divider together; the visibility check makes repeated calls do nothing.
     */
    public void showNavigationView() {

        if (navigationView.getVisibility() != View.VISIBLE) {
            navigationView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

    }

}
