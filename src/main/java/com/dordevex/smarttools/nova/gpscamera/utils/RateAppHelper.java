/*
 * Counts app launches in a SharedPreferences file and shows a three-button dialog asking the user
 * to rate the app once enough launches and enough days since the first recorded launch have
 * passed. appLaunched updates the counter and first-launch time through one editor and hands that
 * same editor to showRateDialog. The rate and decline buttons set a flag through it that makes
 * every later appLaunched call return at once. "Remind me later" sets nothing, so the dialog comes
 * back on the next qualifying launch.
 */
package com.dordevex.smarttools.nova.gpscamera.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateAppHelper {

    private static final String APP_PNAME = "com.vecto.gpscamera";
    private static final String APP_TITLE = "Gps Camera Stamp.Night mode camera and zoom";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void appLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.vecto.gpscamera", 0);
        // Once the flag is set, launches are no longer counted or stored.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        Long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored zero means no first launch was recorded yet, so the first call stamps the
        // current time.
        if (date_firstlaunch == 0) {
            date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The day count is turned into milliseconds with int arithmetic: 3 days gives
            // 3*24*60*60*1000 = 259,200,000 ms.
            if (System.currentTimeMillis() >= date_firstlaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // Both thresholds are checked on every launch, so after they are met the dialog
                // shows on each launch until a button sets the flag.
                showRateDialog(context, editor);
            }
        }
        // The new count and first-launch time are saved whether or not the dialog was shown.
        editor.apply();
    }


    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate " + APP_TITLE);
        builder.setMessage(String.format("If you enjoy using %s, please take a moment to rate it. Thanks for your support!", APP_TITLE))
                .setPositiveButton(String.format("Rate %s", APP_TITLE), (dialog, which) -> {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        // commit writes the flag right away, before the store page is opened.
                        editor.commit();
                    }
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    dialog.dismiss();
                })
                .setNeutralButton("Remind me later", (dialog, which) -> dialog.dismiss())
                .setNegativeButton("No, thanks", (dialog, which) -> {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }).create().show();
    }

}
