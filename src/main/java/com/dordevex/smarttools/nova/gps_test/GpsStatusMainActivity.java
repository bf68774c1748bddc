package com.dordevex.smarttools.nova.gps_test;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gps_test.common.CommonUtility;
import com.dordevex.smarttools.nova.gps_test.common.Enums;
import com.dordevex.smarttools.nova.gps_test.common.JsonParser;
import com.dordevex.smarttools.nova.gps_test.common.Methods;
import com.dordevex.smarttools.nova.gps_test.map.MapFrg;
import com.dordevex.smarttools.nova.gps_test.model.TaskInfo;
import com.dordevex.smarttools.nova.gps_test.preferences.ConfigSettings;
import com.dordevex.smarttools.nova.gps_test.satellites.SatellitesFrg;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Host of the GPS status screen: holds the settings, helpers and task LiveData that its fragments
 * share, starts with the satellites page, opens the map page, and handles the tasks that no
 * fragment consumes (location settings, share, toast, weather).
 */
public class GpsStatusMainActivity extends AppCompatActivity {

    public SharedPreferences SharedPrefs;
    public SharedPreferences.Editor SharedPrefsEditor;

    public ConfigSettings configSettings;
    public Methods methods;
    public CommonUtility commonUtility;

    public boolean gpsEnabled, glonasEnabled, galileoEnabled, beidouEnabled, qzssEnabled, sbasEnabled, irnssEnabled, unknownEnabled;

    /** Legacy (pre-API 24) NMEA PRN ranges by constellation. */
    public ArrayList<Integer> gpsSatelPrn = prnRange(1, 32);
    public ArrayList<Integer> sbasSatelPrn = prnRange(33, 64);
    public ArrayList<Integer> glonasSatelPrn = prnRange(65, 96);
    public ArrayList<Integer> qzsSatelPrn = prnRange(193, 200);

    private MutableLiveData<TaskInfo> taskInfo;
    private final Handler taskHandler = new Handler(Looper.getMainLooper());
    private RequestQueue requestQueue;
    private MapFrg mapFrg;
    boolean doubleBackToExitPressedOnce = false;

    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case LocationService:
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        break;
                    case ShowToastMsg:
                        if (taskInfo.data instanceof String)
                            commonUtility.showToast((String) taskInfo.data);
                        break;
                    case Share:
                        if (taskInfo.data instanceof String) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, (String) taskInfo.data);
                            startActivity(Intent.createChooser(intent, "Share via"));
                        }
                        break;
                    case GetWhether:
                        if (taskInfo.data instanceof Object[])
                            getWhether((double) ((Object[]) taskInfo.data)[0], (double) ((Object[]) taskInfo.data)[1]);
                        break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    };

    private static ArrayList<Integer> prnRange(int first, int last) {
        ArrayList<Integer> prns = new ArrayList<>();
        for (int prn = first; prn <= last; prn++)
            prns.add(prn);
        return prns;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_activity_main);
        initUtilities();
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.gsMainContainer, new SatellitesFrg()).commit();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
    }

    /**
     * The task LiveData must exist before CommonUtility's constructor observes it.
     */
    private void initUtilities() {
        SharedPrefs = getSharedPreferences(getString(R.string.gs_preference_file_key), Context.MODE_PRIVATE);
        SharedPrefsEditor = SharedPrefs.edit();
        configSettings = new ConfigSettings(this);
        methods = new Methods(this);
        taskInfo = new MutableLiveData<>();
        taskInfo.observe(this, taskInfoObserver);
        commonUtility = new CommonUtility(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            scheduleTask(Enums.LiveDataMsg.PermissionGranted, null);
    }

    public LiveData<TaskInfo> getTaskInfoForObserve() {
        return taskInfo;
    }

    /**
     * Each task is published on its own pass of the main loop, so every observer sees every task
     * even when one is scheduled while another is being delivered.
     */
    public void scheduleTask(Enums.LiveDataMsg msg, Object data) {
        final TaskInfo task = new TaskInfo(msg, data);
        taskHandler.post(() -> taskInfo.setValue(task));
    }

    /**
     * Opens the map page over the satellites page; back returns to it. The one MapFrg is reused, as
     * it keeps its view and its pages live in this activity's fragment manager.
     */
    public void showFragment(View v) {
        if (mapFrg == null)
            mapFrg = new MapFrg();
        getSupportFragmentManager().beginTransaction().replace(R.id.gsMainContainer, mapFrg).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        taskHandler.postDelayed(new BackPressedRunnable(this), 2000);
    }

    void resetDoubleBackToExitPressedOnce() {
        doubleBackToExitPressedOnce = false;
    }

    /**
     * Asks the weather service for the place's current conditions and answers GetWhetherDone with
     * the atmospheric pressure in inches of mercury, or a negative value when there is none.
     */
    private void getWhether(double lat, double lon) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        String url = configSettings.getWeatherUrl() + "?lat=" + lat + "&lon=" + lon + "&format=json";
        requestQueue.add(new StringRequest(Request.Method.GET, url, response -> {
            JSONObject observation = JsonParser.getObject(JsonParser.createObject(response), "current_observation");
            scheduleTask(Enums.LiveDataMsg.GetWhetherDone, JsonParser.getDouble(JsonParser.getObject(observation, "atmosphere"), "pressure"));
        }, error -> scheduleTask(Enums.LiveDataMsg.GetWhetherDone, -1.0)));
    }
}
