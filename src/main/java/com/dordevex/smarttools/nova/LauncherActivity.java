package com.dordevex.smarttools.nova;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.dordevex.smarttools.nova.gps_test.GpsStatusMainActivity;
import com.dordevex.smarttools.nova.gpscamera.GpsCameraMainActivity;
import com.dordevex.smarttools.nova.gpslocations.GpsLocationsMainActivity;
import com.dordevex.smarttools.nova.speedometer.SpeedometerMainActivity;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;

/** The program's start: one button per tool, each opening that tool's main activity. */
public class LauncherActivity extends AppCompatActivity {

    /** Each tool: its button's label and its main activity. */
    static final Object[][] TOOLS = {
            {R.string.tool_gpslocations, GpsLocationsMainActivity.class},
            {R.string.tool_waypointes, WayPointsMainActivity.class},
            {R.string.tool_streetview, StreetViewMainActivity.class},
            {R.string.tool_gps_test, GpsStatusMainActivity.class},
            {R.string.tool_speedometer, SpeedometerMainActivity.class},
            {R.string.tool_gpscamera, GpsCameraMainActivity.class},
            {R.string.tool_barometer, LiActivity.class},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        LinearLayout tools = findViewById(R.id.tools);
        // Buttons are added in TOOLS order, so the array's order is the order on screen. Index 0
        // must be a string resource id and index 1 an activity class, or the casts throw.
        for (Object[] tool : TOOLS) {
            Button button = new Button(this);
            button.setText((Integer) tool[0]);
            // The lambda keeps this row of TOOLS, and each click starts a new instance of that
            // tool's activity.
            button.setOnClickListener(v -> startActivity(new Intent(this, (Class<?>) tool[1])));
            tools.addView(button);
        }
        // This runs only on a fresh start, so a rotation or restore does not ask for the
        // permissions again.
        if (savedInstanceState == null) {
            // several tools check these permissions but never ask for them
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, 1);
        }
    }
}
