package com.dordevex.smarttools.nova;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The start command (README), not part of the test run: starts the app in Robolectric, opens the
 * launcher, grants the permissions as the phone's user would, taps the button of the tool named by
 * -Dtool (if any), and writes a PNG of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Granted before any activity exists, so no tool stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the tools' server settings point at the stand-in server on this machine
        Application app = RuntimeEnvironment.getApplication();
        String server = standin.server.StandInServer.start();
        // Every tool's preference file gets the same three URLs, so whichever tool is opened reads
        // the server returned by StandInServer.start().
        for (String preferences : new String[]{app.getString(R.string.sv_preference_file_key),
                app.getString(R.string.gs_preference_file_key), app.getString(R.string.li_preference_file_key), "SpeedometerTM2"}) {
            app.getSharedPreferences(preferences, 0).edit().putString("weather_url", server + "/forecastrss")
                    .putString("elevation_url", server + "/elevation/xml").putString("airport_url", server + "/airports").apply();
        }
        // visible() attaches and lays out the window. Without it the decor view is 0×0 and
        // Bitmap.createBitmap below throws.
        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().visible().get();
        String tool = System.getProperty("tool", "");
        if (!tool.isEmpty()) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches text that contains the name, ignoring case. Only the
            // first match is tapped, so a short -Dtool can pick a different button.
            screen.getWindow().getDecorView().findViewsWithText(found, tool, View.FIND_VIEWS_WITH_TEXT);
            if (found.isEmpty()) throw new IllegalArgumentException("no tool named " + tool);
            found.get(0).performClick();
            // Robolectric records the started intent but does not launch it, so the next screen is
            // built here from the intent's component class.
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }
        // Gives posted work and animations 2 s of looper time before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Each run of non-word characters becomes "_", so "GPS Test" gives screen-GPS_Test.png.
        // The target directory must already exist or FileOutputStream throws.
        File png = new File("target", "screen" + (tool.isEmpty() ? "" : "-" + tool.replaceAll("\\W+", "_")) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + png.getAbsolutePath());
    }
}
