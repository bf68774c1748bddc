package com.dordevex.smarttools.nova.barometer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.barometer.altimeter.AltimeterFrg;
import com.dordevex.smarttools.nova.barometer.barometer.BarometerFrg;
import com.dordevex.smarttools.nova.barometer.common.CommonUtility;
import com.dordevex.smarttools.nova.barometer.common.Methods;
import com.dordevex.smarttools.nova.barometer.map.MapFrg;
import com.dordevex.smarttools.nova.barometer.model.Enums;
import com.dordevex.smarttools.nova.barometer.model.TaskInfo;
import com.dordevex.smarttools.nova.barometer.observer.TaskScheduler;
import com.dordevex.smarttools.nova.barometer.preferences.ConfigSettings;
import com.dordevex.smarttools.nova.barometer.settings.SettingsFrg;
import com.dordevex.smarttools.nova.barometer.weather.WeatherFrg;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The barometer's host: its settings and helpers for the fragments, the message loop, and a bottom
 * bar that switches between one instance each of its five screens.
 */
public class LiActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    public SharedPreferences SharedPrefs;
    public SharedPreferences.Editor SharedPrefsEditor;
    public ConfigSettings configSettings;
    public CommonUtility commonUtility;
    public Methods methods;
    private TaskScheduler taskScheduler;
    private BottomNavigationView navigationView;
    /**
     * These three arrays are parallel: index i of fragments, navigationIds and tags is one screen,
     * so they must keep the same length and order. Each fragment is created once with the activity
     * and reused on every switch.
     */
    private final Fragment[] fragments = {new BarometerFrg(), new AltimeterFrg(), new WeatherFrg(), new MapFrg(), new SettingsFrg()};
    private final int[] navigationIds = {R.id.nav_barometer_id, R.id.nav_altimeter_id, R.id.nav_weather_id, R.id.nav_map_id, R.id.nav_settings_id};
    private final String[] tags = {"nav_barometer", "nav_altimeter", "nav_weather", "nav_map", "nav_settings"};

    /**
     * Handles the messages that no fragment consumes.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            // Any failure, including a payload of the wrong type, is recorded and dropped instead
            // of crashing the tool.
            try {
                switch (taskInfo.liveDataMsg) {
                    case ShowToastMsg:
                        // ShowToastMsg, Share and SMS need a String payload; any other type fails
                        // the cast and lands in the catch.
                        commonUtility.showToast((String) taskInfo.data);
                        break;
                    case Share: {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, (String) taskInfo.data);
                        startActivity(Intent.createChooser(intent, "Share via"));
                        break;
                    }
                    case SMS: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("sms_body", (String) taskInfo.data);
                        startActivity(intent);
                        break;
                    }
                    case UpdateScreenStatus:
                        updateScreenStatus();
                        break;
                    case RemoveAds:
                        removeAds();
                        break;
                    case BillingDone: {
                        // The purchase is saved first. The row exists only while the settings
                        // page's view is shown, hence the null check.
                        configSettings.setAppPurchase(true);
                        View removeAdsRow = findViewById(R.id.settingsRemoveAds);
                        if (removeAdsRow != null)
                            removeAdsRow.setVisibility(View.GONE);
                        break;
                    }
                    // Messages meant for the fragments, such as units, coordinates and weather
                    // results, pass through here untouched.
                    default:
                        break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_activity_main);
        // One editor is shared by every user of this activity. Its changes are stored only when
        // apply or commit is called.
        SharedPrefs = getSharedPreferences(getString(R.string.li_preference_file_key), Context.MODE_PRIVATE);
        SharedPrefsEditor = SharedPrefs.edit();
        configSettings = new ConfigSettings(this);
        commonUtility = new CommonUtility(this);
        methods = new Methods();
        taskScheduler = new TaskScheduler(this);
        // The scheduler follows this activity's lifecycle: its timer ticks only while resumed, and
        // its request queue stops on destroy.
        getLifecycle().addObserver(taskScheduler);
        // Bound to this activity, so messages reach this observer only while it is at least
        // started.
        taskScheduler.getAppTask().observe(this, taskInfoObserver);
        // This applies the saved keep-screen-on setting at start; later changes arrive as
        // UpdateScreenStatus.
        updateScreenStatus();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }
        navigationView = findViewById(R.id.liNavigation);
        navigationView.setOnNavigationItemSelectedListener(this);
        // Selecting the item calls onNavigationItemSelected, which puts the barometer page in the
        // container as the first back-stack entry.
        navigationView.setSelectedItemId(R.id.nav_barometer_id);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        for (int i = 0; i < navigationIds.length; i++) {
            if (navigationIds[i] == item.getItemId()) {
                // Reselecting the page already shown adds no entry. Every real switch is pushed,
                // so back walks the pages in the order they were visited.
                if (fragments[i] != getSupportFragmentManager().findFragmentById(R.id.liFragmentContainer)) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.liFragmentContainer, fragments[i], tags[i])
                            .addToBackStack(tags[i]).commitAllowingStateLoss();
                }
                return true;
            }
        }
        // An id not in navigationIds is left unselected on the bar.
        return false;
    }

    /**
     * Goes back to the previous screen and marks it on the bottom bar; on the first screen it
     * closes the tool.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The first entry is the opening page, and popping it would leave the container empty. So
        // with one entry or none, back closes the tool.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
            // After the pop, the top entry's name is the tag of the page now shown. setChecked
            // marks its item without calling the listener again.
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].equals(tag))
                    navigationView.getMenu().findItem(navigationIds[i]).setChecked(true);
            }
        } else {
            finish();
        }
    }

    /**
     * Runs the purchase; the progress shown before it closes with the answer, and a completed
     * purchase posts BillingDone.
     */
    private void removeAds() {
        // A new client is built for each purchase. Its results go through the scheduler, so they
        // take effect on a later tick while the activity is resumed.
        BillingClient billingClient = BillingClient.newBuilder(this).setListener((billingResult, purchases) -> {
            scheduleTask(Enums.LiveDataMsg.DismissProgress, null);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                scheduleTask(Enums.LiveDataMsg.BillingDone, null);
        }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingClient.launchBillingFlow(LiActivity.this, BillingFlowParams.newBuilder().build());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection also closes the progress, so it never stays up without an
                // answer.
                scheduleTask(Enums.LiveDataMsg.DismissProgress, null);
            }
        });
    }

    /**
     * android:onClick of a coordinate row (li_coordinate_info_cell): the row's tag is its
     * CoordinateInfo.
     */
    public void onCoordinateSelected(View view) {
        scheduleTask(Enums.LiveDataMsg.CoordinateSelected, view);
    }

    private void updateScreenStatus() {
        if (configSettings.getScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Fragments observe this for the messages the scheduler passes through; it is the same stream
     * this activity's observer sees.
     */
    public LiveData<TaskInfo> getTaskInfoForObserve() {
        return taskScheduler.getAppTask();
    }

    /**
     * This only queues the message, which runs on a later timer tick while the activity is
     * resumed.
     */
    public void scheduleTask(Enums.LiveDataMsg msg, Object data) {
        taskScheduler.scheduleTask(new TaskInfo(msg, data));
    }
}
