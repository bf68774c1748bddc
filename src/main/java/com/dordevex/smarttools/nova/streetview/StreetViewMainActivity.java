package com.dordevex.smarttools.nova.streetview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.common.CommonUtility;
import com.dordevex.smarttools.nova.streetview.common.Enums;
import com.dordevex.smarttools.nova.streetview.common.Methods;
import com.dordevex.smarttools.nova.streetview.dualMap.DualMapFrg;
import com.dordevex.smarttools.nova.streetview.gpsInfo.GpsInfoFrg;
import com.dordevex.smarttools.nova.streetview.model.PinsInfo;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.dordevex.smarttools.nova.streetview.observer.TaskScheduler;
import com.dordevex.smarttools.nova.streetview.preferences.ConfigSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * The Street View tool's host: holds the settings, helpers, saved pins and task scheduler that its
 * fragments use, switches between the dual map and the GPS info screens with the bottom bar, and
 * handles the messages that no fragment consumes.
 */
public class StreetViewMainActivity extends AppCompatActivity {

    public SharedPreferences SharedPrefs;
    public SharedPreferences.Editor SharedPrefsEditor;

    public ConfigSettings configSettings;
    public Methods methods;
    public CommonUtility commonUtility;
    public ArrayList<PinsInfo> totalPinsInfo = new ArrayList<>();

    private TaskScheduler taskScheduler;
    private LiveData<TaskInfo> taskInfoChanged;
    private DualMapFrg dualMapFrg;
    private GpsInfoFrg gpsInfoFrg;
    private LinearLayout bottomBtnLyt;
    private Button dualMapBtn, gpsInfoBtn;
    private BillingClient billingClient;

    /**
     * Data of the wrong type is ignored. Any exception, such as no app for an intent, is recorded
     * in Crashlytics and not rethrown.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                switch (taskInfo.liveDataMsg) {
                    case ShowToastMsg:
                        if (taskInfo.data instanceof String)
                            commonUtility.showToast((String) taskInfo.data);
                        break;
                    case Share:
                        if (taskInfo.data instanceof String)
                            share((String) taskInfo.data, "Share via");
                        break;
                    case SMS:
                        if (taskInfo.data instanceof String) {
                            // smsto: without a number lets the user pick the recipient.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                            intent.putExtra("sms_body", (String) taskInfo.data);
                            startActivity(intent);
                        }
                        break;
                    case TellFriend:
                        share("Hey! I found great app. I think you'll enjoy it!\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName(), "Tell a friend");
                        break;
                    case RemoveAds:
                        removeAds();
                        break;
                    case BillingDone:
                        // The purchase is saved first. Rows are hidden only in a settings dialog
                        // that is open right now.
                        configSettings.setAppPurchase(true);
                        hideRemoveAdsRow("nav_settings_dual_map", R.id.settingsDualMapRemoveAdsLyt);
                        hideRemoveAdsRow("nav_settings_gps_info", R.id.settingsGPSInfoRemoveAdsLyt);
                        break;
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
        setContentView(R.layout.sv_activity_main);
        // The fragments read these from their first onResume, so they are made before any is added.
        initUtilities();

        bottomBtnLyt = findViewById(R.id.svBottomBtnLyt);
        dualMapBtn = findViewById(R.id.svDualMapBtn);
        gpsInfoBtn = findViewById(R.id.svGpsInfoBtn);
        dualMapBtn.setOnClickListener(v -> showDualMap());
        gpsInfoBtn.setOnClickListener(v -> showGpsInfo());
        // The dual map is the first screen shown.
        showDualMap();
    }

    private void initUtilities() {
        SharedPrefs = getSharedPreferences(getString(R.string.sv_preference_file_key), Context.MODE_PRIVATE);
        SharedPrefsEditor = SharedPrefs.edit();
        configSettings = new ConfigSettings(this);
        methods = new Methods(this);
        commonUtility = new CommonUtility(this);
        // Saved pins are loaded once, when the activity is created.
        totalPinsInfo = methods.getSavedPins();

        taskScheduler = new TaskScheduler(this);
        // The scheduler follows this activity's lifecycle. Messages reach taskInfoObserver only
        // while the activity is started, and stop at destroy.
        getLifecycle().addObserver(taskScheduler);
        taskInfoChanged = taskScheduler.getAppTask();
        taskInfoChanged.observe(this, taskInfoObserver);
    }

    private void showDualMap() {
        // Each fragment is created once and the same instance is reused on every switch.
        if (dualMapFrg == null)
            dualMapFrg = new DualMapFrg();
        commitFragment(dualMapFrg, "nav_dual_map", dualMapBtn);
    }

    private void showGpsInfo() {
        if (gpsInfoFrg == null)
            gpsInfoFrg = new GpsInfoFrg();
        commitFragment(gpsInfoFrg, "nav_gps_info", gpsInfoBtn);
    }

    private void commitFragment(Fragment fragment, String tag, Button selectedBtn) {
        try {
            // commitAllowingStateLoss lets a switch after onSaveInstanceState go through instead
            // of throwing.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.svFragmentContainer, fragment, tag)
                    .commitAllowingStateLoss();
            // The selected button changes only when the commit did not throw.
            dualMapBtn.setSelected(selectedBtn == dualMapBtn);
            gpsInfoBtn.setSelected(selectedBtn == gpsInfoBtn);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void share(String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Runs the purchase; the progress that the settings dialog showed closes whatever the answer,
     * and only a completed purchase posts BillingDone.
     */
    private void removeAds() {
        // A new client is built for each purchase. BillingDone is scheduled before
        // DismissProgress, so it is handled first.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener((result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty())
                scheduleTask(Enums.LiveDataMsg.BillingDone, null);
            scheduleTask(Enums.LiveDataMsg.DismissProgress, null);
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Only a working connection opens the purchase flow; any other result just closes
                // the progress.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    billingClient.launchBillingFlow(StreetViewMainActivity.this, BillingFlowParams.newBuilder().build());
                else
                    scheduleTask(Enums.LiveDataMsg.DismissProgress, null);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection also closes the progress, so it never stays open.
                scheduleTask(Enums.LiveDataMsg.DismissProgress, null);
            }
        });
    }

    private void hideRemoveAdsRow(String tag, int rowId) {
        Fragment settings = getSupportFragmentManager().findFragmentByTag(tag);
        if (settings instanceof DialogFragment && ((DialogFragment) settings).getDialog() != null)
            ((DialogFragment) settings).getDialog().findViewById(rowId).setVisibility(View.GONE);
    }

    // Library rows: each action view carries its pin set as a tag (LibraryRva)
    public void onLibraryNavigate(View view) {
        // Passes whatever the view's tag holds, or null if it has none.
        scheduleTask(Enums.LiveDataMsg.PrepareNavigate, view.getTag());
    }

    public void onLibraryDelete(View view) {
        scheduleTask(Enums.LiveDataMsg.Delete, view.getTag());
    }

    public void onLibraryRename(View view) {
        scheduleTask(Enums.LiveDataMsg.Rename, view.getTag());
    }

    public void hideBottomBtnLyt() {
        bottomBtnLyt.setVisibility(View.GONE);
    }

    public void showBottomBtnLyt() {
        bottomBtnLyt.setVisibility(View.VISIBLE);
    }

    /**
     * The same LiveData that this activity observes.
     */
    public LiveData<TaskInfo> getTaskInfoForObserve() {
        return taskScheduler.getAppTask();
    }

    public void scheduleTask(Enums.LiveDataMsg msg, Object data) {
        taskScheduler.scheduleTask(new TaskInfo(msg, data));
    }
}
