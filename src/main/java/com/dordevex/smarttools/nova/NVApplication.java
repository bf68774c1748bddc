package com.dordevex.smarttools.nova;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.dordevex.smarttools.nova.gpscamera.utils.GpsCameraAppManager;
import com.dordevex.smarttools.nova.gpslocations.GlAppManager;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;
import com.google.android.libraries.places.api.Places;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

/** The application: app-wide start-up, and the context and helpers that the tools share. */
public class NVApplication extends Application {

    /** Broadcast by the tools where an advert may show; ads are not part of this build, so nothing receives it. */
    public static final String SHOW_AD = "com.dordevex.smarttools.nova.SHOW_AD";

    /**
     * This is set once in onCreate, and it is null until the application's onCreate has run.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // It is set before the loads below, so any of them can already reach it through
        // getContext().
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        GlAppManager.getInstance().load();
        // Picasso.get() needs its context before the first screen's fields ask for it
        try {
            // setSingletonInstance throws IllegalStateException once an instance exists, and the
            // catch below absorbs that.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // a process that starts the application again keeps its first instance
        }
        ActiveAndroid.initialize(this);
        SmAppManager.getInstance().load();
        // The key must be set before any Places client is created.
        Places.initialize(this, getString(R.string.places_api_key));
        GpsCameraAppManager.getInstance().load();
    }

    public static Context getContext() {
        return context;
    }

    /** Returns its argument unchanged: the texts that the code hides stay hidden. */
    public static String decodeHex(String hex) {
        return hex;
    }
}
