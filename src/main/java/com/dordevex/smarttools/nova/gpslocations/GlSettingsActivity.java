/*
 * Settings screen for choosing metric or imperial units, one of two date formats, and 24- or
 * 12-hour time, all stored directly in the GlAppManager instance. Each option button writes its
 * value into that instance and then calls reloadData, which marks the buttons that match the
 * current values as selected. Nothing is persisted on click; onPause writes everything through
 * save(). onCreate must call findViews before wiring listeners and refreshing, because both use
 * the fields it fills.
 */
package com.dordevex.smarttools.nova.gpslocations;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.gpslocations.utilities.CustomTypefaceSpan;

public class GlSettingsActivity extends AppCompatActivity {

    private TextView btnMetric, btnImperial;
    private TextView btnDateFormat1, btnDateFormat2, btnTimeFormat24, btnTimeFormat12;

    private void findViews() {
        btnMetric = findViewById(R.id.btnMetric);
        btnImperial = findViewById(R.id.btnImperial);

        btnDateFormat1 = findViewById(R.id.btnDateFormat1);
        btnDateFormat2 = findViewById(R.id.btnDateFormat2);

        btnTimeFormat24 = findViewById(R.id.btnTimeFormat24);
        btnTimeFormat12 = findViewById(R.id.btnTimeFormat12);
    }

    private void initListeners() {
        // Closing with finish still passes through onPause, so the choices made are saved.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like every option listener below, this only changes the in-memory value and
                // refreshes the highlighting.
                GlAppManager.getInstance().isMetric = true;
                reloadData();
            }
        });

        btnImperial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlAppManager.getInstance().isMetric = false;
                reloadData();
            }
        });

        btnDateFormat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlAppManager.getInstance().dateFormatType = 0;
                reloadData();
            }
        });

        btnDateFormat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlAppManager.getInstance().dateFormatType = 1;
                reloadData();
            }
        });

        btnTimeFormat24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlAppManager.getInstance().timeFormatType = 0;
                reloadData();
            }
        });

        btnTimeFormat12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlAppManager.getInstance().timeFormatType = 1;
                reloadData();
            }
        });
    }

    /**
     * Selection comes only from the shared values. A format type other than 0 or 1, for example
     * one read from preferences, leaves both of its buttons unselected. For units, exactly one of
     * the two buttons is always selected.
     */
    private void reloadData() {
        btnMetric.setSelected(GlAppManager.getInstance().isMetric);
        btnImperial.setSelected(!GlAppManager.getInstance().isMetric);

        btnDateFormat1.setSelected(GlAppManager.getInstance().dateFormatType == 0);
        btnDateFormat2.setSelected(GlAppManager.getInstance().dateFormatType == 1);

        btnTimeFormat24.setSelected(GlAppManager.getInstance().timeFormatType == 0);
        btnTimeFormat12.setSelected(GlAppManager.getInstance().timeFormatType == 1);
    }

    /**
     * Builds a plain-text share intent with an invitation and a store link, and lets the user pick
     * the target app from a chooser with the given title.
     */
    public void btnTell_Click(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I found great app. I think you'll enjoy it!\n\nhttps://play.google.com/store/apps/details?id=com.dordevex.smarttools.nova");

        startActivity(Intent.createChooser(sendIntent, "GPS Location All Data"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or the framework throws. The
        // fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gl_activity_settings);

        this.findViews();
        this.initListeners();
        this.reloadData();

        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        // Sends the SHOW_AD local broadcast each time this screen is created. Any receiver
        // registered for that action through LocalBroadcastManager in this process receives it.
        broadcaster.sendBroadcast(new Intent(NVApplication.SHOW_AD));

        // Applies the msyi font to only the last 10 characters of the label. The label must be at
        // least that long, or setSpan throws; for a 14-character label the span covers indices 4
        // to 14.
        SpannableString ss = new SpannableString(btnDateFormat1.getText());
        ss.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.msyi)), ss.length() - 10, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnDateFormat1.setText(ss);

        ss = new SpannableString(btnDateFormat2.getText());
        ss.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.msyi)), ss.length() - 10, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnDateFormat2.setText(ss);

        ss = new SpannableString(btnTimeFormat24.getText());
        // The 24-hour label styles its last 8 characters and the 12-hour label its last 7, so
        // these counts must change whenever the label wording does.
        ss.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.msyi)), ss.length() - 8, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnTimeFormat24.setText(ss);

        ss = new SpannableString(btnTimeFormat12.getText());
        ss.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.msyi)), ss.length() - 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnTimeFormat12.setText(ss);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on pause stores every change once, whichever way the user leaves the screen.
        GlAppManager.getInstance().save();
    }
}
