package com.dordevex.smarttools.nova.streetview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.dordevex.smarttools.nova.HostGeocoder;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.streetview.model.PinsInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class StreetViewTest {

    private static Address address(String line, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setFeatureName(line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    private String server;
    private Application app;
    private ActivityController<StreetViewMainActivity> controller;
    private StreetViewMainActivity activity;

    @After
    public void tearDown() {
        BillingClient.setPaidForTests(false);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = StandInServer.start();
        HostGeocoder.answer(address("5 Avenue Anatole France, Paris", 48.8584, 2.2945));
        fix(48.8584, 2.2945);
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(35);
        location.setAccuracy(4);
        location.setSpeed(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private void start() {
        controller = Robolectric.buildActivity(StreetViewMainActivity.class, new Intent(app, StreetViewMainActivity.class)).setup().visible();
        activity = controller.get();
        servers("/forecastrss", "/elevation/xml");
        waitUntil(() -> !text(R.id.dualMapLocationInfo).isEmpty());
    }

    /** Points the tool's server settings at the stand-in server, as the start command does. */
    private void servers(String weather, String elevation) {
        app.getSharedPreferences(app.getString(R.string.sv_preference_file_key), 0).edit()
                .putString("weather_url", server + weather).putString("elevation_url", server + elevation).commit();
    }

    private void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.dualMapMap)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** Taps the map just above its centre, where a pin dropped at the centre stands. */
    private void tapMapCentre() {
        View mapView = activity.findViewById(R.id.dualMapMap);
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f - 10;
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private Dialog dialogOf(String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static float degrees(View view) {
        return ReflectionHelpers.getField(view.getAnimation(), "mToDegrees");
    }

    /** Picks a unit in the map's settings dialog and closes it. */
    private void chooseUnit(int tab) {
        click(R.id.dualMapSettingsLyt);
        idle();
        dialogOf("nav_settings_dual_map").findViewById(tab).performClick();
        dialogOf("nav_settings_dual_map").findViewById(R.id.settingsDualMapSettingsLyt).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void showsMapAndStreetViewOfTheCentreItsNoImageryNoticeAndTheDividerResizesThem() {
        start();
        assertEquals(48.8584, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(2.2945, map().getCameraPosition().target.longitude, 1e-9);
        assertEquals(View.GONE, activity.findViewById(R.id.dualMapProgressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dualMapNoImages).getVisibility());
        View divider = activity.findViewById(R.id.dualMapDivider);
        View top = activity.findViewById(R.id.dualMapTopHalfLyt);
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        divider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, height * 60 / 100, 0));
        idle();
        assertEquals(height * 60 / 100, top.getLayoutParams().height);
        divider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, height * 80 / 100, 0));
        idle();
        assertEquals(height * 60 / 100, top.getLayoutParams().height);
    }

    @Test
    public void searchesAPlaceAndFliesThere() {
        start();
        HostGeocoder.answer(address("Statue of Liberty", 40.6892, -74.0445));
        click(R.id.dualMapSearchLyt);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Statue of Liberty");
        form.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        idle();
        assertEquals(40.6892, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(16f, map().getCameraPosition().zoom, 0f);
    }

    @Test
    public void zoomsCyclesMapTypesTogglesTheGridAndGoesToMyLocation() {
        start();
        click(R.id.dualMapZoomInLyt);
        assertEquals(17f, map().getCameraPosition().zoom, 0f);
        click(R.id.dualMapZoomOutLyt);
        click(R.id.dualMapZoomOutLyt);
        assertEquals(15f, map().getCameraPosition().zoom, 0f);
        click(R.id.dualMapLayerLyt);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        click(R.id.dualMapLayerLyt);
        click(R.id.dualMapLayerLyt);
        click(R.id.dualMapLayerLyt);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map().getMapType());
        click(R.id.dualMapNetLyt);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dualMapVerLineLyt).getVisibility());
        assertEquals(activity.findViewById(R.id.dualMapHorLine).getWidth(), activity.findViewById(R.id.dualMapVerLineOne).getHeight());
        click(R.id.dualMapNetLyt);
        assertEquals(View.GONE, activity.findViewById(R.id.dualMapHorLineLyt).getVisibility());
        View mapView = activity.findViewById(R.id.dualMapMap);
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 300, 300, 0));
        assertTrue(Math.abs(map().getCameraPosition().target.longitude - 2.2945) > 1e-4);
        click(R.id.dualMapMyLocationLyt);
        assertEquals(2.2945, map().getCameraPosition().target.longitude, 1e-9);
        assertEquals(16f, map().getCameraPosition().zoom, 0f);
    }

    @Test
    public void showsTheCentresAddressOrNothingWithoutAnAnswer() {
        start();
        assertEquals("5 Avenue Anatole France, Paris", text(R.id.dualMapLocationInfo));
        HostGeocoder.answer();
        click(R.id.dualMapZoomInLyt);
        waitUntil(() -> false);
        assertEquals("", text(R.id.dualMapLocationInfo));
    }

    @Test
    public void showsTheScaleInFeetMetresOrYards() {
        start();
        String feet = text(R.id.dualMapRadiusTxt);
        assertTrue(feet, feet.matches("\\d+ FT"));
        chooseUnit(R.id.settingsDualMapMetricLyt);
        String metres = text(R.id.dualMapRadiusTxt);
        assertTrue(metres, metres.matches("\\d+ M"));
        assertEquals(Integer.parseInt(feet.split(" ")[0]) / 3.28084, Integer.parseInt(metres.split(" ")[0]), 1.5);
        chooseUnit(R.id.settingsDualMapYardsLyt);
        assertTrue(text(R.id.dualMapRadiusTxt).matches("\\d+ YD"));
    }

    @Test
    public void turnsTheCompassWithTheSensorsAndTheDirectionArrowWithBothViews() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        start();
        for (int i = 0; i < 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
            // magnetic north to the device's left: it heads east
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20, 0, -40}).build());
        }
        assertEquals(-90f, degrees(activity.findViewById(R.id.dualMapCompass)), 0.5f);
        assertEquals(0f, degrees(activity.findViewById(R.id.dualMapDirectionImg)), 0f);
    }

    @Test
    public void dropsAPinTitledWithTheAddressOnlyOnceTheAddressIsKnown() {
        HostGeocoder.answer();
        start();
        click(R.id.dualMapSetPinLyt);
        idle();
        assertEquals("Your address is not determined.", ShadowToast.getTextOfLatestToast());
        tapMapCentre();
        assertEquals(null, dialog());
        HostGeocoder.answer(address("Champ de Mars", 48.8556, 2.2986));
        click(R.id.dualMapZoomInLyt);
        waitUntil(() -> text(R.id.dualMapLocationInfo).equals("Champ de Mars"));
        click(R.id.dualMapSetPinLyt);
        tapMapCentre();
        dialog().findViewById(R.id.markerClickDlgRenameBtn).performClick();
        assertEquals("Champ de Mars", ((EditText) dialog().findViewById(R.id.renameMarkerDlgEditText)).getText().toString());
    }

    @Test
    public void renamesOrDeletesATappedMarker() {
        start();
        click(R.id.dualMapSetPinLyt);
        tapMapCentre();
        assertEquals(View.GONE, activity.findViewById(R.id.svBottomBtnLyt).getVisibility());
        dialog().findViewById(R.id.markerClickDlgRenameBtn).performClick();
        ((EditText) dialog().findViewById(R.id.renameMarkerDlgEditText)).setText("Tower");
        dialog().findViewById(R.id.renameMarkerDlgSaveLyt).performClick();
        ShadowDialog.getShownDialogs().get(0).dismiss();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svBottomBtnLyt).getVisibility());
        tapMapCentre();
        dialog().findViewById(R.id.markerClickDlgRenameBtn).performClick();
        assertEquals("Tower", ((EditText) dialog().findViewById(R.id.renameMarkerDlgEditText)).getText().toString());
        dialog().findViewById(R.id.renameMarkerDlgCancelLyt).performClick();
        ShadowDialog.reset();
        tapMapCentre();
        dialog().findViewById(R.id.markerClickDlgDeleteBtn).performClick();
        ShadowDialog.reset();
        tapMapCentre();
        assertEquals(null, dialog());
    }

    /** Opens the info dialog of the map centre and waits until its address is in. */
    private Dialog openInfo() {
        click(R.id.dualMapLocationInfoLyt);
        idle();
        Dialog info = dialogOf("nav_location_info");
        waitUntil(() -> !((TextView) info.findViewById(R.id.crossPointInfoAddress)).getText().toString().isEmpty()
                && !((TextView) info.findViewById(R.id.yourLocationInfoAddress)).getText().toString().isEmpty());
        return info;
    }

    private View libraryRow(int position) {
        RecyclerView rows = dialogOf("nav_library").findViewById(R.id.libraryRecyclerView);
        idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void savesTheCentreTheDroppedPinsAndMyLocationToTheLibrary() {
        start();
        Dialog info = openInfo();
        assertEquals("0  Dropped Pins", ((TextView) info.findViewById(R.id.crossPointInfoPinsCount)).getText().toString());
        info.findViewById(R.id.crossPointInfoSaveLyt).performClick();
        info.findViewById(R.id.yourLocationInfoSaveLyt).performClick();
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.locationInfoCloseBtn).performClick();
        idle();
        click(R.id.dualMapSetPinLyt);
        click(R.id.dualMapSetPinLyt);
        info = openInfo();
        assertEquals("2  Dropped Pins", ((TextView) info.findViewById(R.id.crossPointInfoPinsCount)).getText().toString());
        info.findViewById(R.id.crossPointInfoSaveLyt).performClick();
        idle();
        ArrayList<PinsInfo> saved = activity.methods.getSavedPins();
        assertEquals(3, saved.size());
        assertEquals(1, saved.get(0).dropPins.size());
        assertEquals("5 Avenue Anatole France, Paris", saved.get(1).address);
        assertEquals(2, saved.get(2).dropPins.size());
        // the dropped pins are saved once; a second save is the centre's
        info.findViewById(R.id.crossPointInfoSaveLyt).performClick();
        idle();
        assertEquals(1, activity.methods.getSavedPins().get(3).dropPins.size());
        ShadowDialog.reset();
        tapMapCentre();
        assertEquals(null, dialog());
    }

    @Test
    public void libraryListsRenamesDeletesAndNavigatesSavedPins() {
        start();
        Dialog info = openInfo();
        info.findViewById(R.id.crossPointInfoSaveLyt).performClick();
        info.findViewById(R.id.yourLocationInfoSaveLyt).performClick();
        info.findViewById(R.id.locationInfoCloseBtn).performClick();
        idle();
        click(R.id.dualMapLibraryLyt);
        idle();
        Dialog library = dialogOf("nav_library");
        PinsInfo first = activity.totalPinsInfo.get(0);
        String date = activity.methods.convertLongToDate(first.date)[0] + " " + activity.methods.convertLongToHour(first.date)[0];
        assertEquals(date, ((TextView) libraryRow(0).findViewById(R.id.libraryCellNameTxt)).getText().toString());
        library.findViewById(R.id.libraryEditLyt).performClick();
        idle();
        assertEquals("Done", ((TextView) library.findViewById(R.id.libraryEditTxt)).getText().toString());
        assertTrue(libraryRow(0).findViewById(R.id.libraryCellEditLyt).getWidth() > 0);

        libraryRow(0).findViewById(R.id.libraryCellRenameLyt).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.renameLibraryDlgEditText)).setText("Eiffel");
        dialog().findViewById(R.id.renameLibraryDlgSaveLyt).performClick();
        idle();
        assertEquals("Eiffel", ((TextView) libraryRow(0).findViewById(R.id.libraryCellNameTxt)).getText().toString());
        assertEquals("Eiffel", activity.methods.getSavedPins().get(0).name);

        libraryRow(1).findViewById(R.id.libraryCellDeleteLyt).performClick();
        idle();
        assertEquals(1, activity.methods.getSavedPins().size());
        assertEquals(1, ((RecyclerView) library.findViewById(R.id.libraryRecyclerView)).getAdapter().getItemCount());

        libraryRow(0).findViewById(R.id.libraryCellNavigateLyt).performClick();
        idle();
        assertTrue(!library.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dualMapNavigatedPinLyt).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dualMapSetPinLyt).getVisibility());
        assertEquals("Eiffel", text(R.id.dualMapNavigatedPinName));
        tapMapCentre();
        dialog().findViewById(R.id.droppedMarkerClickDlgRenameBtn).performClick();
        ((EditText) dialog().findViewById(R.id.renameDroppedMarkerDlgEditText)).setText("South pillar");
        dialog().findViewById(R.id.renameDroppedMarkerDlgSaveLyt).performClick();
        assertEquals("South pillar", activity.methods.getSavedPins().get(0).dropPins.get(0).address);
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        idle();

        click(R.id.dualMapNavigatedBackLyt);
        idle();
        assertTrue(dialogOf("nav_library").isShowing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dualMapNavigatedPinLyt).getVisibility());
        dialogOf("nav_library").dismiss();
        click(R.id.dualMapSetPinLyt);
        tapMapCentre();
        // back from navigate mode, a new pin is a dropped pin again
        assertTrue(dialog().findViewById(R.id.markerClickDlgRenameBtn) != null);
    }

    @Test
    public void settingsAndLibraryDialogsAreShownAgainWhenThePhoneTurns() {
        start();
        click(R.id.dualMapSettingsLyt);
        idle();
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(dialogOf("nav_settings_dual_map").isShowing());
        dialogOf("nav_settings_dual_map").dismiss();
        idle();
        click(R.id.dualMapLibraryLyt);
        idle();
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(dialogOf("nav_library").isShowing());
    }

    @Test
    public void settingsAreSavedAndShownAfterARestart() {
        start();
        click(R.id.dualMapSettingsLyt);
        idle();
        Dialog settings = dialogOf("nav_settings_dual_map");
        settings.findViewById(R.id.settingsDualMapMetricLyt).performClick();
        settings.findViewById(R.id.settingsDualMapDateDayMonthLyt).performClick();
        settings.findViewById(R.id.settingsDualMapTime12HourLyt).performClick();
        settings.findViewById(R.id.settingsDualMapTellFriendLyt).performClick();
        idle();
        Intent tell = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.dordevex.smarttools.nova"));
        assertTrue(text(R.id.dualMapRadiusTxt).endsWith(" M"));

        controller.pause().stop().destroy();
        start();
        assertTrue(text(R.id.dualMapRadiusTxt).endsWith(" M"));
        click(R.id.dualMapSettingsLyt);
        idle();
        settings = dialogOf("nav_settings_dual_map");
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.settingsDualMapDateMonthDayChecked).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsDualMapDateDayMonthChecked).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsDualMapTime12HourChecked).getVisibility());
        settings.findViewById(R.id.settingsDualMapSettingsLyt).performClick();
        click(R.id.svGpsInfoBtn);
        idle();
        assertEquals(activity.methods.getWeekDay() + " " + activity.methods.getDayInfo()[1], text(R.id.gpsInfoDateTxt));
        assertTrue(text(R.id.gpsInfoGmtTxt), text(R.id.gpsInfoGmtTxt).matches("GMT \\d{1,2}:\\d\\d [AP]M"));
        click(R.id.gpsInfoSettingsLyt);
        idle();
        dialogOf("nav_settings_gps_info").findViewById(R.id.settingsGPSInfoYardsLyt).performClick();
        idle();
        assertEquals("YD/H", text(R.id.gpsInfoSpeedUnitTxt));
        assertEquals(activity.getString(R.string.yard), activity.configSettings.getUnit());
    }

    @Test
    public void removeAdsClosesItsProgressAndBuysOnlyWhenBillingAnswersPaid() {
        start();
        click(R.id.dualMapSettingsLyt);
        idle();
        Dialog settings = dialogOf("nav_settings_dual_map");
        settings.findViewById(R.id.settingsDualMapRemoveAdsLyt).performClick();
        idle();
        Dialog progress = dialog();
        assertTrue(shadowOf(progress).hasBeenDismissed());
        assertFalse(activity.configSettings.getAppPurchase());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsDualMapRemoveAdsLyt).getVisibility());

        BillingClient.setPaidForTests(true);
        settings.findViewById(R.id.settingsDualMapRemoveAdsLyt).performClick();
        idle();
        assertTrue(shadowOf(dialog()).hasBeenDismissed());
        assertTrue(activity.configSettings.getAppPurchase());
        assertEquals(View.GONE, settings.findViewById(R.id.settingsDualMapRemoveAdsLyt).getVisibility());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void infoDialogShowsClockAddressAltitudeWeatherAndCoordinatesOfCentreAndDevice() {
        start();
        Dialog info = openInfo();
        waitUntil(() -> !text(info, R.id.crossPointInfoAltitudeTxt).isEmpty() && !text(info, R.id.crossPointInfoCurrentTmp).isEmpty()
                && !text(info, R.id.yourLocationInfoCurrentTmp).isEmpty());
        assertEquals(activity.methods.getDayInfo()[0], text(info, R.id.crossPointInfoDayTxt));
        assertTrue(text(info, R.id.crossPointInfoGMTTimeTxt).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("5 Avenue Anatole France, Paris", text(info, R.id.crossPointInfoAddress));
        // London is the elevation server's nearest point: 11 m
        assertEquals("36.0 FT", text(info, R.id.crossPointInfoAltitudeTxt));
        // the Paris station: 13 °C, 8 to 15 °C, 14 km/h, 10 km, 1015.2 mbar
        assertEquals("55", text(info, R.id.crossPointInfoCurrentTmp));
        assertEquals("46°", text(info, R.id.crossPointInfoLowTmp));
        assertEquals("59°", text(info, R.id.crossPointInfoHighTmp));
        assertEquals("9 mph", text(info, R.id.crossPointInfoWind));
        assertEquals("6 mil", text(info, R.id.crossPointInfoVisibility));
        assertEquals("29.98 inch hg", text(info, R.id.crossPointInfoPressureTxt));
        assertTrue(text(info, R.id.crossPointInfoSunRiseTxt).endsWith(" am"));
        assertTrue(text(info, R.id.crossPointInfoMGRSTxt).startsWith("31UDQ 48252 1195"));
        assertEquals("114.8 FT", text(info, R.id.yourLocationInfoAltitudeTxt));
        assertEquals("29.98 inch hg", text(info, R.id.yourLocationInfoPressureTxt));
        info.findViewById(R.id.locationInfoRightTabLyt).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.locationInfoMyLocationLyt).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.locationInfoCrossPointLyt).getVisibility());
    }

    @Test
    public void pressureKeepsItsDecimalsInMillibars() {
        start();
        chooseUnit(R.id.settingsDualMapMetricLyt);
        Dialog info = openInfo();
        waitUntil(() -> !text(info, R.id.crossPointInfoPressureTxt).isEmpty() && !text(info, R.id.crossPointInfoAltitudeTxt).isEmpty());
        assertEquals("1015.242 mbar", text(info, R.id.crossPointInfoPressureTxt));
        assertEquals("12", text(info, R.id.crossPointInfoCurrentTmp));
        assertEquals("11.0 M", text(info, R.id.crossPointInfoAltitudeTxt));
    }

    @Test
    public void failedLookupsShowTheirFailureAndRetryAsksAgain() {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        servers("/no-weather", "/no-elevation");
        Dialog info = openInfo();
        waitUntil(() -> !text(info, R.id.crossPointInfoAltitudeTxt).isEmpty()
                && info.findViewById(R.id.crossPointInfoErrorLyt).getVisibility() == View.VISIBLE);
        assertEquals("No connection", text(info, R.id.crossPointInfoAddress));
        assertEquals(Color.RED, ((TextView) info.findViewById(R.id.crossPointInfoAddress)).getCurrentTextColor());
        assertEquals("N/A", text(info, R.id.crossPointInfoAltitudeTxt));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.crossPointInfoWeatherLyt).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        servers("/forecastrss", "/elevation/xml");
        info.findViewById(R.id.crossPointInfoRetryBtn).performClick();
        waitUntil(() -> text(info, R.id.crossPointInfoAltitudeTxt).equals("36.0 FT") && !text(info, R.id.crossPointInfoCurrentTmp).isEmpty()
                && text(info, R.id.crossPointInfoAddress).startsWith("5 Avenue"));
        assertEquals("5 Avenue Anatole France, Paris", text(info, R.id.crossPointInfoAddress));
        assertEquals("36.0 FT", text(info, R.id.crossPointInfoAltitudeTxt));
        assertEquals(View.VISIBLE, info.findViewById(R.id.crossPointInfoWeatherLyt).getVisibility());
    }

    @Test
    public void sharesTheCentre() {
        start();
        Dialog info = openInfo();
        info.findViewById(R.id.crossPointInfoShareLyt).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("5 Avenue Anatole France, Paris\n\nLocation 31 N "));
        assertTrue(text, text.contains("\nhttps://google.com/maps/place/48.858"));
    }

    @Test
    public void gpsInfoShowsTheFixInSevenFormatsWithAccuracyAltitudeSpeedClocksAndWeather() {
        start();
        click(R.id.svGpsInfoBtn);
        idle();
        fix(48.8584, 2.2945);
        waitUntil(() -> !text(R.id.gpsInfoCurrentTmp).isEmpty());
        assertTrue(text(R.id.gpsInfoUtm).startsWith("31 N 448252.00"));
        assertTrue(text(R.id.gpsInfoMgrs).startsWith("31UDQ 48252 1195"));
        assertEquals("48.858400°    2.294500°", text(R.id.gpsInfodecDegs));
        assertEquals("48.858400N    2.294500E", text(R.id.gpsInfodecDegsMicro));
        assertEquals("4851.5040N    00217.6700E", text(R.id.gpsInfoDecMins));
        assertEquals("48°51'30.240''N    2°17'40.200''E", text(R.id.gpsInfoDegMinSecs));
        assertEquals("485130.240N    0021740.200E", text(R.id.gpsInfoDecMinsSecs));
        assertEquals("13.12336 FT", text(R.id.gpsInfoAccuracyTxt));
        assertEquals("114.8", text(R.id.gpsInfoAltitudeTxt));
        assertEquals("22.3", text(R.id.gpsInfoSpeedTxt));
        assertEquals("MPH", text(R.id.gpsInfoSpeedUnitTxt));
        assertTrue(text(R.id.gpsInfoLocalTxt).matches("Local \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("55", text(R.id.gpsInfoCurrentTmp));
        assertEquals("9 mph", text(R.id.gpsInfoWind));
        click(R.id.gpsInfoShareLyt);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Altitude: 114.8 ft\n"));
        click(R.id.svDualMapBtn);
        idle();
        click(R.id.dualMapZoomInLyt);
        idle();
        assertEquals(17f, map().getCameraPosition().zoom, 0f);
        assertTrue(activity.findViewById(R.id.svDualMapBtn).isSelected());
    }

    @Test
    public void navigatedPinInfoShowsItsPlaceAndKeepsShortPressuresWhole() {
        fix(37.7793, -122.4193);
        HostGeocoder.answer(address("1 Dr Carlton B Goodlett Pl, San Francisco", 37.7793, -122.4193));
        start();
        chooseUnit(R.id.settingsDualMapMetricLyt);
        Dialog info = openInfo();
        info.findViewById(R.id.crossPointInfoSaveLyt).performClick();
        info.findViewById(R.id.locationInfoCloseBtn).performClick();
        idle();
        click(R.id.dualMapLibraryLyt);
        idle();
        libraryRow(0).findViewById(R.id.libraryCellNavigateLyt).performClick();
        idle();
        click(R.id.dualMapNavigatedPinInfoLyt);
        idle();
        Dialog pin = dialogOf("nav_dropped_pin_info");
        waitUntil(() -> !text(pin, R.id.droppedPinInfoPressureTxt).isEmpty() && !text(pin, R.id.droppedPinInfoAltitudeTxt).isEmpty()
                && !text(pin, R.id.droppedPinInfoAddress).isEmpty());
        assertEquals("1 Dr Carlton B Goodlett Pl, San Francisco", text(pin, R.id.droppedPinInfoAddress));
        // the San Francisco station's 1016 mbar comes as 30.00 inHg: 1015.92 mbar
        assertEquals("1015.92 mbar", text(pin, R.id.droppedPinInfoPressureTxt));
        assertTrue(text(pin, R.id.droppedPinInfoSunSetTxt).endsWith(" pm"));
        // Denver is the elevation server's nearest point
        assertEquals("1609.3 M", text(pin, R.id.droppedPinInfoAltitudeTxt));
    }

    @Test
    public void sendsTheCentreBySms() {
        start();
        click(R.id.dualMapSMSLyt);
        idle();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("5 Avenue Anatole France, Paris\n\nLocation: 31 N "));
        assertTrue(body, body.contains("Altitude: 114.8 ft\n"));
        assertTrue(body, body.endsWith("https://google.com/maps/place/48.8584,2.2945"));
    }
}
