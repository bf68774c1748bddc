package com.dordevex.smarttools.nova.speedometer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.GeomagneticField;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordevex.smarttools.nova.NVApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide holder of user settings, screen size and trip timing. Callers reach it through
 * getInstance() and share the same fields.
 */
public class SmAppManager {

    public static final String TAG = "Arg";
    static String sharedPrefName = "SpeedometerTM2";
    private static SmAppManager instance;
    public GeomagneticField geomagneticField;
    public boolean isMetric;
    public boolean isCelsius;
    public boolean isTrueNorth;
    public boolean isBike;
    public int cordType;
    public boolean isAdsRemoved;
    public long rewardedAdWatchedTime;
    String alertTitle="Speedometer TM2";
    private Toast toast;
    public int screenWidth=0,screenHeight=0;
    private long startDate = -1;
    private long pausedTime = 0;

    private SmAppManager() {

    }

    public static String generateGUID(){
        return UUID.randomUUID().toString();
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static SmAppManager getInstance() {
        if (instance == null) {
            instance = new SmAppManager();
        }
        return instance;
    }

    public static void setDefaultLocale(Context context, String language) {
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Formats whole seconds as zero-padded H:M:S. For example, 3725 gives "01:02:05". Hours of 100
     * or more print with three or more digits.
     */
    private String timeIntervalToString(long time_seconds) {
        long hours = time_seconds / 3600;
        // The division is already integer division, so the floor does not change the result.
        long minutes = (long) Math.floor(time_seconds / 60) - hours * 60;
        long seconds = time_seconds - hours * 3600 - minutes * 60;

        String hours_string;
        String minutes_string;
        String seconds_string;
        if (hours < 10)
            hours_string = String.format(Locale.US, "0%d", hours);
        else
            hours_string = String.format(Locale.US, "%d", hours);

        if (minutes < 10)
            minutes_string = String.format(Locale.US, "0%d", minutes);
        else
            minutes_string = String.format(Locale.US, "%d", minutes);

        if (seconds < 10)
            seconds_string = String.format(Locale.US, "0%d", seconds);
        else
            seconds_string = String.format(Locale.US, "%d", seconds);

        return String.format(Locale.US, "%s:%s:%s", hours_string, minutes_string, seconds_string);
    }

    public void addPaddingIfStatusBarIsTransparent(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setPadding(0, (int) pxFromDp(20), 0, 0);
        }
    }

    public void addPausedTime(long pausedTime) {
        this.pausedTime += pausedTime;
    }

    public byte[] bmpToByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();

    }

    /**
     * Prompts only when both the GPS and network providers are off. A provider that throws counts
     * as off.
     */
    public void checkLocationServiceAvailability(final Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
            dialog.setMessage("Location service not enabled, would you like to enable it?");
            dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ctx.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton("Cancel", null);
            dialog.show();
        }
    }

    public void closeFragment(Fragment fragment) {
        // Requires the fragment to be attached, because it goes through getActivity().
        FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.remove(fragment);
        transaction.commit();
    }

    public String currentDate() {
        return new SimpleDateFormat("d MMMM HH:mm:ss",Locale.US).format(new Date());
    }

    /**
     * Returns "00:00:00" until startDate() has set a start time.
     */
    public String elapsedTime() {
        if (startDate == -1) return "00:00:00";

        // Elapsed time is wall time since the start minus accumulated pauses. It is clamped to
        // zero if the pauses exceed the wall time.
        long retTime = System.currentTimeMillis() - startDate - pausedTime;
        if (retTime < 0) retTime = 0;
        return timeIntervalToString(retTime / 1000);
    }

    public float elapsedTimeHours() {
        if (startDate == -1) return 0;

        long retTime = System.currentTimeMillis() - startDate - pausedTime;
        if (retTime < 0) retTime = 0;
        // Milliseconds are cut to whole seconds before converting to hours. For example, 5,400,999
        // ms becomes 5400 s, which is 1.5 h.
        return (retTime / 1000) / 3600f;
    }

    public long elapsedTimeInMilliSeconds() {
        if (startDate == -1) return 0;

        long retTime = System.currentTimeMillis() - startDate - pausedTime;
        if (retTime < 0) retTime = 0;
        return retTime;
    }

    public Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Takes old minus latest in milliseconds, truncates to whole seconds, then converts to hours.
     * For example, 7,200,000 ms gives 2.0.
     */
    public float getHours(long old, long latest){
        long msec=old-latest;
        msec=msec/1000;
        return msec/3600f;
    }

    /**
     * A side navigation bar is checked before a bottom one. Both cases return an empty Point when
     * the usable and real sizes match.
     */
    public Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }
        // navigation menu is not present, return empty size
        return new Point();
    }

    public long getPausedTime() {
        return pausedTime;
    }

    public Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        // API 17 and later uses getRealSize. API 14 to 16 calls the raw size methods by
        // reflection. On older versions, or when reflection fails, the size stays 0,0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (int) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (int) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return size;
    }

    public String getTotalRAM() {
        RandomAccessFile reader = null;
        String load = "";
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        double GbDouble = 0;
        double totRam = 0;
        double mbDouble = 0;
        try {
            // Reads only the first line of /proc/meminfo, whose value is in kB. The loop keeps the
            // last number on that line.
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            // The value is scaled to the largest unit that exceeds 1. For example, 3,900,000 kB
            // gives "3.72 GB".
            totRam = Double.parseDouble(value);
            mbDouble = totRam / 1024.0;
            GbDouble = totRam / (1024.0 * 1024.0);
            double TbDouble = totRam / (1024.0 * 1024.0 * 1024.0);

            if (TbDouble > 1) {
                return twoDecimalForm.format(TbDouble).concat(" TB");
            } else if (GbDouble > 1) {
                return twoDecimalForm.format(GbDouble).concat(" GB");
            } else if (mbDouble > 1) {
                return twoDecimalForm.format(mbDouble).concat(" MB");
            } else {
                return twoDecimalForm.format(totRam).concat(" KB");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Reached only when reading the file fails.
        return "";
    }

    /**
     * Uses '.' for grouping and ',' as the decimal separator, with no fraction digits. For
     * example, 1234567.6f gives "1.234.568".
     */
    public String getformatedString(float value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("#,###,###", otherSymbols);
        return format.format(value);
    }

    public void hideKeyboard(View view) {
        View currentFocus = view;
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            currentFocus.clearFocus();
        }
    }

    /**
     * Stores the size on the shared instance, not on this, though both are the same object.
     */
    public void initScreenWidthAndHeight(Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SmAppManager.getInstance().screenWidth = metrics.widthPixels;
        SmAppManager.getInstance().screenHeight = metrics.heightPixels;
    }

    /**
     * True for 24 hours after rewardedAdWatchedTime. The value 86,400,000 ms fits in an int.
     */
    public boolean isAdsRemovedWithRewardedVideo() {
        long totalTime = Calendar.getInstance().getTimeInMillis() - rewardedAdWatchedTime;
        return totalTime < (1000 * 60 * 60 * 24);
    }

    public boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public boolean isValidMobile(String phone) {

        // Accepts exactly eight digits: one of the listed two-digit prefixes followed by six more
        // digits.
        Pattern pattern = Pattern.compile("^(91|99|96|43|55|95|41|44|93|94|77|98|49)[0-9]{6,6}$");

        if (phone == null) {
            return false;
        }
        Matcher matcher = pattern.matcher(phone);

        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    public boolean isValidURL(CharSequence str) {
        if (str == null) {
            return false;
        }
        return android.util.Patterns.WEB_URL.matcher(str).matches();
    }

    public boolean isValidVimeoUrl(CharSequence str) {
        if (str == null) {
            return false;
        }
        return URLUtil.isValidUrl(str.toString()) && "vimeo.com".equals(Uri.parse(str.toString()).getHost());
    }

    public boolean isValidYoutubeUrl(CharSequence str) {
        if (str == null) {
            return false;
        }
        return URLUtil.isValidUrl(str.toString()) && ("www.youtube.com".equals(Uri.parse(str.toString()).getHost()) || "youtu.be".equals(Uri.parse(str.toString()).getHost()));
    }

    /**
     * Keys and defaults must match save(). True north defaults to on, and the other flags default
     * to off and 0.
     */
    public void load() {
        SharedPreferences sharedPreference = NVApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        isTrueNorth=sharedPreference.getBoolean("isTrueNorth",true);
        isMetric = sharedPreference.getBoolean("isMetric", false);
        isCelsius = sharedPreference.getBoolean("isCelsius", false);
        isBike = sharedPreference.getBoolean("isBike", false);
        cordType = sharedPreference.getInt("cordType", 0);
        isAdsRemoved = sharedPreference.getBoolean("isAdsRemoved", false);
        isAdsRemoved=true;
        rewardedAdWatchedTime = sharedPreference.getLong("rewardedAdWatchedTime", 0);
    }

    public void makeStatusBarTransparent(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            context.getWindow().setStatusBarColor(Color.argb(0, 0, 0, 0));
        }
    }

    public void makeToast(Context ctx, String str) {
        makeToast(ctx, str, Toast.LENGTH_SHORT);
    }

    public void makeToast(Context ctx, String str, int toastLength) {
        Toast toast = Toast.makeText(ctx, str, toastLength);
        toast.show();
    }

    /**
     * The fragment is added over the container, and the transaction goes on the back stack so Back
     * removes it.
     */
    public void openFragment(FragmentActivity activity, Fragment fragment, int container) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void openUrl(Activity activity, CharSequence url) {
        if (!isValidURL(url)) return;
        boolean isHttp = true;
        if (!url.toString().startsWith("https://") && !url.toString().startsWith("http://")) {
            isHttp = false;
        }
        String urlToOpen = isHttp ? url.toString() : "http://" + url.toString();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen)));
        } catch (Exception e) {
        }
    }

    public void postNotification(Context context, String notificationName) {
        Intent  intent = new Intent(notificationName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Receivers read the payload from the "groupDetailInfo" extra.
     */
    public void postNotification(Context context, String notificationName, String jsonInfo) {
        Intent intent = new Intent(notificationName);
        intent.putExtra("groupDetailInfo", jsonInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * For example, 20 dp at density 2.0 gives 40 px.
     */
    public float pxFromDp(float dp) {
        return dp * NVApplication.getContext().getResources().getDisplayMetrics().density;
    }

    public void releaseDate() {
        startDate = -1;
    }

    public void resetPausedTime() {
        pausedTime = 0;
    }

    /**
     * apply() writes asynchronously, so the values are visible in memory at once but reach disk
     * later.
     */
    public void save() {
        SharedPreferences sharedPreference = NVApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putBoolean("isTrueNorth", isTrueNorth);
        editor.putBoolean("isMetric", isMetric);
        editor.putBoolean("isCelsius", isCelsius);
        editor.putBoolean("isBike", isBike);
        editor.putInt("cordType", cordType);
        editor.putBoolean("isAdsRemoved", isAdsRemoved);
        editor.putLong("rewardedAdWatchedTime", rewardedAdWatchedTime);
        editor.apply();
    }

    public void sendEmail(Activity activity, String body, String subject, String email) {
        Intent messageIntent = new Intent(Intent.ACTION_SEND);
        messageIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        messageIntent.putExtra(Intent.EXTRA_TEXT, body);
        String[] addresses = {email};
        messageIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        messageIntent.setType("message/rfc822");
        try {
            activity.startActivity(messageIntent);
        } catch (Exception e) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_LONG).show();
        }
    }

    public void sendSms(Activity activity, String body, String phoneNumber) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", phoneNumber);
        sendIntent.putExtra("sms_body", body);
        try {
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(activity, "There are no sms clients installed.", Toast.LENGTH_LONG).show();
        }
    }

    public void setClickableLayoutForView(View view) {
    }

    /**
     * The NEW_TASK flag lets this start from a non-Activity context.
     */
    public void shareLink(Context activity, String body) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        activity.startActivity(Intent.createChooser(sharingIntent, ""));
    }

    /**
     * Reuses one toast, so new text replaces the message already showing instead of queueing
     * another. Null or empty text does nothing.
     */
    public void showAToast(String tx) {
        if (tx == null || tx.length() == 0) {
            return;
        }
        if (toast == null) {
            toast = new Toast(NVApplication.getContext());
        }
        try {
            toast.getView().isShown();     // throws if the toast has no view
            toast.setText(tx);
        } catch (Exception e) {
            // Falls back to a freshly built toast whenever the cached one cannot take text.
            toast = Toast.makeText(NVApplication.getContext(), tx, Toast.LENGTH_SHORT);
        }
        toast.show();

    }

    /**
     * Does nothing for a null context or a null or empty message. The dialog is not cancelable, so
     * only OK dismisses it.
     */
    public void showAlert(Context context, String message) {
        if (context == null) {
            return;
        }
        if (message == null) {
            return;
        }
        if (message.length() == 0) {
            return;
        }
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);
        alertDialog.setTitle(alertTitle);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK", null);

        android.app.AlertDialog alert = alertDialog.create();
        alert.setCancelable(false);
        alert.show();
    }

    public void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The pixel result is truncated toward zero.
     */
    public int spToPx(float sp) {
        final Resources resources = NVApplication.getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    /**
     * Only the first call sets the start time. Later calls return the same value until
     * releaseDate() resets it to -1.
     */
    public long startDate() {
        if (startDate == -1) {
            startDate = System.currentTimeMillis();
        }

        return startDate;
    }

    /**
     * Formats the trip start time, not the current time.
     */
    public String time24() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US);
        return sdf.format(new Date(startDate));
    }

    public String timeAMP() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a",Locale.US);
        return sdf.format(new Date(startDate));
    }

    public String timeStringFromDate(Date date, boolean twentyfourFormat){
        SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
        return twentyfourFormat?sdf24.format(date):sdf.format(date);
    }

    /**
     * The timestamp is in seconds. For example, 1 becomes 1000 ms.
     */
    public Date timestamp2date(long timestamp){
        return new Date(timestamp*1000);
    }
}
