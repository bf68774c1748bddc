/*
 * Hosts GlMapFragment in the content frame and, on creation, asks Google Play services whether the
 * device's location settings allow high-accuracy updates every 10 s, at fastest every 5 s. If the
 * check fails with a resolvable error, the system's fix dialog is started with request code 105;
 * success and other failures do nothing. Back pops the fragment back stack while it holds more
 * than one entry. Otherwise two presses within 2 seconds are needed to finish, tracked by a flag
 * that a delayed task clears.
 */
package com.dordevex.smarttools.nova.gpslocations;

import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordevex.smarttools.nova.R;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GpsLocationsMainActivity extends FragmentActivity {

    public void checkSettingsForLocationServices() {
        LocationRequest locationRequest = LocationRequest.create();

        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                onLocationSettingsFailure(e);
            }
        });
    }

    /**
     * Only a ResolvableApiException carries a dialog that can change the settings. Its outcome
     * returns through onActivityResult with request code 105, and a failed launch of the dialog is
     * silently ignored.
     */
    public void onLocationSettingsFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                ((ResolvableApiException) e).startResolutionForResult(this, 105);
            } catch (IntentSender.SendIntentException sendEx) {

            }
        }
    }

    boolean doubleBackToExitPressedOnce = false;

    public void
    resetDoubleBackToExitPressedOnce() {
        doubleBackToExitPressedOnce = false;
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        // With more than one entry a pop is still possible, so the default handling goes back one
        // level. At one or zero entries the press counts toward exiting.
        if (fm.getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }

            // The first press sets the flag and shows a warning; a second press within 2000 ms
            // finds the flag true and finishes. The Handler is created on the main thread, so the
            // reset runs there after the delay.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(() -> resetDoubleBackToExitPressedOnce(), 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gl_activity_main);

        // replace without addToBackStack leaves the back stack empty, so the first back press goes
        // straight to the double-press exit logic.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new GlMapFragment()).commit();
        checkSettingsForLocationServices();
    }
}
