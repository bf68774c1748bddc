/*
 * Shows one saved trip, looked up by the database id passed in the launching intent. It displays
 * distance, average and maximum speed and the elapsed, stop and travel times as text, and draws
 * the recorded route on a Google map. onCreate fills the text views through initInfo and asks for
 * the map. onMapReady stores the map in mMap and, half a second later, parses the trip's points
 * into arrPositions, adds start and end markers and a polyline, and fits the camera to the route.
 * Each time the camera settles, calcDistance rewrites the map-width label. Sharing takes a map
 * snapshot and sends it with a text summary, asking for storage permission first and replaying the
 * click once it is granted.
 */
package com.dordevex.smarttools.nova.speedometer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.activeandroid.query.Select;
import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.R;
import com.dordevex.smarttools.nova.speedometer.models.Trip;
import com.dordevex.smarttools.nova.speedometer.utils.JsonUtils;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;
import com.dordevex.smarttools.nova.speedometer.utils.UnitConverter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.ByteArrayOutputStream;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class LibItemDetailActivity extends AppCompatActivity implements
        OnMapReadyCallback, GoogleMap.OnCameraIdleListener
{
    /**
     * Set once in onCreate; when no row matches, the activity finishes before any view is bound,
     * so later code relies on it being non-null.
     */
    private Trip trip;
    /**
     * Container of the map; its measured height is the height handed to the bounds camera update.
     */
    private View layMap;
    /**
     * Null until onMapReady, or the fallback in mapTypeClicked, delivers the map. Each handler
     * that uses it either checks for null or relies on a surrounding catch.
     */
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Decoded from trip.arrPoints inside the delayed map task, so it stays null until that task
     * has run.
     */
    private List<LatLng> arrPositions;
    private TextView txtDistance, txtTime, txtTravelTime, txtStopTime, txtAvgSpeed, txtMaxSpeed,
            txtMapDistance, btnMapType;

    /**
     * Matched in onRequestPermissionsResult to replay the share click once permission is granted.
     */
    private static final int REQUEST_CODE_STORAGE = 0x88;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_lib_item_detail);
        // Same broadcast as in onBackPressed, sent on entering the screen.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
        if (getIntent() == null)
        {
            finish();
            return;
        }
        if (getIntent().getExtras() == null)
        {
            finish();
            return;
        }
        // getLong returns 0 when the "id" extra is absent; the lookup below then finishes the
        // activity if no trip has that id.
        long id = getIntent().getExtras().getLong("id");
        // ActiveAndroid query for the single Trip row with this primary key; executeSingle gives
        // null when nothing matches.
        trip = new Select().from(Trip.class).where("Id = ?", id).executeSingle();
        if (trip == null)
        {
            finish();
            return;
        }
        layMap = findViewById(R.id.layMap);
        txtDistance = findViewById(R.id.txtDistance);
        txtTime = findViewById(R.id.txtTime);
        txtTravelTime = findViewById(R.id.txtTravelTime);
        txtStopTime = findViewById(R.id.txtStopTime);
        txtAvgSpeed = findViewById(R.id.txtAvgSpeed);
        txtMaxSpeed = findViewById(R.id.txtMaxSpeed);
        txtMapDistance = findViewById(R.id.txtMapDistance);
        btnMapType = findViewById(R.id.btnMapType);
        // Needs only trip and the text views bound above, so it runs before the map is available.
        initInfo();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapLibDetail);
        // The map arrives asynchronously in onMapReady; until then mMap stays null.
        mapFragment.getMapAsync(this);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Without write permission, this click only sends the request.
                    // onRequestPermissionsResult calls performClick on this button again when the
                    // permission is granted.
                    if (!hasPermission())
                    {
                        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(LibItemDetailActivity.this,
                                permissions, REQUEST_CODE_STORAGE);
                        return;
                    }
                    // If the map is not ready yet, mMap is null here; the exception is caught
                    // below and nothing is shared.
                    mMap.snapshot(new GoogleMap.SnapshotReadyCallback()
                    {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap)
                        {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/png");
                            // A null uri means the image could not be stored, and the share
                            // continues with text only.
                            Uri uri = getImageUri(LibItemDetailActivity.this, bitmap);
                            if (uri != null)
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareInfo());
                            // Started from inside the snapshot callback, so the bitmap already
                            // exists when the chooser opens.
                            startActivity(Intent.createChooser(shareIntent, "Share"));
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        btnMapType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mapTypeClicked();
            }
        });
        findViewById(R.id.btnZoomIn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The null check makes zooming a no-op before the map has arrived.
                    if (mMap != null)
                        mMap.animateCamera(CameraUpdateFactory.zoomIn());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btnZoomOut).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mMap != null)
                        mMap.animateCamera(CameraUpdateFactory.zoomOut());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.btnCurrentLocation).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                centerMap();
            }
        });
    }

    /**
     * Animates to zoom 16 on the position reported by the map's my-location layer. When the layer
     * has no location, for example without location permission, getMyLocation yields null; the
     * exception is swallowed and the camera does not move.
     */
    private void centerMap()
    {
        try
        {
            LatLng latlng = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 16));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers this activity for camera-idle events, which drive calcDistance. It turns off the
     * map's own my-location button because btnCurrentLocation calls centerMap instead.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap)
    {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (trip != null)
        {
            // Runs 500 ms later on the main thread. The bounds update below reads layMap's height,
            // which is zero until the view has been laid out.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        JSONArray jsonArray = new JSONArray(trip.arrPoints);
                        arrPositions = JsonUtils.toLatLngList(jsonArray);
                        // An empty point list makes get(0) throw, and the catch then leaves the
                        // map without markers or route. Hue 240 gives a blue start marker and hue
                        // 120 a green end marker.
                        googleMap.addMarker(new MarkerOptions().title("Start point")
                                .position(arrPositions.get(0)).icon(BitmapDescriptorFactory.defaultMarker(240)));
                        googleMap.addMarker(new MarkerOptions().title("End point")
                                .position(arrPositions.get(arrPositions.size() - 1))
                                .icon(BitmapDescriptorFactory.defaultMarker(120)));
                        googleMap.addPolyline(new PolylineOptions().addAll(arrPositions)
                                .width(6.0f).color(Color.BLUE).visible(true));
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng point : arrPositions)
                            builder.include(point);
                        // build throws when no point was included. A single point gives bounds
                        // that collapse to that point.
                        LatLngBounds latLngBounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = layMap.getHeight();
                        // Padding is 12 percent of the screen width on every side; for example, a
                        // 1080 px wide screen gives 129 px (129.6 truncated).
                        int padding = (int) (width * 0.12);
                        // Passing an explicit width and height lets the bounds update work without
                        // relying on the map view's own size. Width is the full screen width,
                        // while height is the map container's.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,
                                width, height, padding));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
        // The location layer is enabled only when fine or coarse location permission is already
        // held; this screen never requests location permission itself.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)
            return;
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Fires after every pan, zoom or animation ends, including the initial fit to the route, so
     * the scale label follows the current view.
     */
    @Override
    public void onCameraIdle()
    {
        calcDistance();
    }

    /**
     * Reads speeds and distance back from the text views, so the shared text uses the same units
     * and rounding that initInfo displayed.
     */
    private String shareInfo()
    {
        String shareInfo = "";
        shareInfo += "Avg Speed " + txtAvgSpeed.getText() + "\n";
        shareInfo += "Max Speed " + txtMaxSpeed.getText() + "\n";
        try
        {
            // With fewer than two points, the coordinates are left out. A null arrPositions, when
            // the route has not been parsed yet, throws and is caught with the same result.
            if (arrPositions.size() > 1)
            {
                LatLng startPoint = arrPositions.get(0);
                LatLng endPoint = arrPositions.get(arrPositions.size()-1);
                shareInfo += "Start Lat " + UnitConverter.convertLatitudeToDMS(startPoint.latitude) +
                        " Lon " + UnitConverter.convertLongitudeToDMS(startPoint.longitude) + "\n";
                shareInfo += "End Lat " + UnitConverter.convertLatitudeToDMS(endPoint.latitude) +
                        " Lon " + UnitConverter.convertLongitudeToDMS(endPoint.longitude) + "\n";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Expects timeElapsed as three colon-separated fields; for example, "01:05:30" becomes
        // "Elapsed Time 01h 05m 30s".
        String[] times = trip.timeElapsed.split(":");
        shareInfo += "Elapsed Time " + times[0] + "h " + times[1] + "m " + times[2] + "s" + "\n";
        shareInfo += "Distance " + txtDistance.getText();
        return shareInfo;
    }

    /**
     * Inserts the bitmap into the device's shared image collection through MediaStore and returns
     * the resulting content location parsed as a Uri.
     */
    public static Uri getImageUri(Context context, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        // insertImage returns null when the entry could not be created; the share callback then
        // sends text only.
        if (path == null) return null;
        return Uri.parse(path);
    }

    // Shows the horizontal width of the visible map area, measured at its center latitude
    private void calcDistance()
    {
        try
        {
            VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
            double leftLongitude = visibleRegion.latLngBounds.southwest.longitude;
            double topLatitude = visibleRegion.latLngBounds.northeast.latitude;
            double rightLongitude = visibleRegion.latLngBounds.northeast.longitude;
            double bottomLatitude = visibleRegion.latLngBounds.southwest.latitude;
            // Both points use the center latitude of the bounds, so the distance runs along one
            // parallel instead of the diagonal. distanceTo returns meters.
            Location leftSide = new Location("left");
            leftSide.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
            leftSide.setLongitude(leftLongitude);
            Location rightSide = new Location("right");
            rightSide.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
            rightSide.setLongitude(rightLongitude);
            float distance = leftSide.distanceTo(rightSide);
            if (!SmAppManager.getInstance().isMetric)
            {
                double miles = UnitConverter.meterToMiles(distance);
                // The cast truncates, so anything below one whole mile is shown as a whole number
                // of feet instead.
                if ((int) miles > 0)
                    txtMapDistance.setText(String.format("%s miles", stringDistance(miles)));
                else
                    txtMapDistance.setText(String.format(Locale.US, "%d feet", (int)
                            UnitConverter.meterToFeet(distance)));
            }
            else
            {
                // Up to and including 1000 m, the label shows whole meters; above that it shows
                // kilometers via stringDistance. For example, 1000 m reads "1000 m", while 1001 m
                // switches to km.
                if (distance <= 1000)
                    txtMapDistance.setText(String.format(Locale.US, "%d m", (int) distance));
                else
                    txtMapDistance.setText(String.format("%s km", stringDistance(UnitConverter.meterToKm(distance))));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the default locale, so the decimal separator may be a comma. It keeps at most two
     * fraction digits, rounded away from zero, with no grouping: 1.231 becomes "1.24" and 12345.0
     * becomes "12345".
     */
    private String stringDistance(double distance)
    {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.UP);
        nf.setGroupingUsed(false);
        return nf.format(distance);
    }

    /**
     * Cycles normal → satellite → hybrid → terrain → normal and labels the button with the new
     * type. A map type outside these four matches no case and stays unchanged.
     */
    public void mapTypeClicked()
    {
        if (mMap == null)
        {
            if (mapFragment == null)
                return;
            // If the map is not ready, waits for it, stores it in mMap and calls this method
            // again, so the click still takes effect once the map arrives.
            mapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(@NonNull final GoogleMap googleMap)
                {
                    mMap = googleMap;
                    mapTypeClicked();
                }
            });
            return;
        }
        switch (mMap.getMapType())
        {
            case GoogleMap.MAP_TYPE_NORMAL:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                btnMapType.setText("Satellite");
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                btnMapType.setText("Hybrid");
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                btnMapType.setText("Terrain");
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                btnMapType.setText("Standard");
                break;
        }
    }

    /**
     * Only write access to external storage is checked; the share flow depends on nothing else.
     */
    private boolean hasPermission()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_STORAGE:
                // Every returned result must be granted. On success, the share button's click is
                // replayed so the user does not have to press it again.
                boolean granted = true;
                for (int value : grantResults) {
                    if (value != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted)
                    findViewById(R.id.btnShare).performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the same broadcast sent in onCreate goes out.
        super.onBackPressed();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    /**
     * Fills the distance, speed and time views from trip in metric or imperial units, depending on
     * SmAppManager's isMetric. Unit suffixes are shrunk with RelativeSizeSpan.
     */
    private void initInfo()
    {
        // Hours of the elapsed time, which already leaves the paused time out, are the divisor for
        // the average speed.
        float hours = SmAppManager.getInstance().getHours(trip.elapsedTimeInMilliSeconds, 0);
        if (SmAppManager.getInstance().isMetric)
        {
            double km = UnitConverter.meterToKm(trip.distanceInMeters);
            SpannableString unit = new SpannableString(String.format(Locale.US, "%.2f %s",
                    km, "KM"));
            // Shrinks the last two characters, "KM", to half size. For example, 12.3456 km formats
            // as "12.35 KM", and the span covers indices 6 to 8.
            unit.setSpan(new RelativeSizeSpan(0.5f), unit.length()-2, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtDistance.setText(unit);
            double kmh = 0;
            // Zero hours gives an average of 0 instead of a division that would produce Infinity
            // or NaN for doubles.
            if (hours == 0)
                kmh = 0;
            else
                kmh = km / hours;
            SpannableString kmhUnit = new SpannableString(String.format(Locale.US, "%.1f %s", kmh,
                    "KM/H"));
            // The last four characters, "KM/H", are drawn at three-quarter size.
            kmhUnit.setSpan(new RelativeSizeSpan(0.75f), kmhUnit.length()-4, kmhUnit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtAvgSpeed.setText(kmhUnit);
            // trip.maxSpeed goes through mpsToKmh, while the distance above goes through
            // meterToKm.
            double maxKmh = UnitConverter.mpsToKmh(trip.maxSpeed);
            kmhUnit = new SpannableString(String.format(Locale.US, "%.1f %s",
                    maxKmh, "KM/H"));
            kmhUnit.setSpan(new RelativeSizeSpan(0.75f), kmhUnit.length()-4, kmhUnit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtMaxSpeed.setText(kmhUnit);
        }
        else
        {
            double miles = UnitConverter.meterToMiles(trip.distanceInMeters);
            SpannableString unit = new SpannableString(String.format(Locale.US, "%.2f %s",
                    miles, "MIL"));
            // The suffix "MIL" has three characters, hence length() - 3.
            unit.setSpan(new RelativeSizeSpan(0.5f), unit.length()-3, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtDistance.setText(unit);
            double mph = 0;
            if (hours == 0)
                mph = 0;
            else
                mph = miles / hours;
            SpannableString mphUnit = new SpannableString(String.format(Locale.US, "%.1f %s", mph,
                    "MPH"));
            mphUnit.setSpan(new RelativeSizeSpan(0.75f), mphUnit.length()-3, mphUnit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtAvgSpeed.setText(mphUnit);
            // Maximum speed goes through mpsToMph, the counterpart of the metric branch's
            // mpsToKmh.
            double maxMph = UnitConverter.mpsToMph(trip.maxSpeed);
            mphUnit = new SpannableString(String.format(Locale.US, "%.1f %s",
                    maxMph, "MPH"));
            mphUnit.setSpan(new RelativeSizeSpan(0.75f), mphUnit.length()-3, mphUnit.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtMaxSpeed.setText(mphUnit);
        }
        // Span positions assume two-digit hour, minute and second fields
        String[] times = trip.timeElapsed.split(":");
        SpannableString timeUnit = new SpannableString(String.format(Locale.US, "%sh %smin %ssec",
                times[0], times[1], times[2]));
        // For "01:05:30" the text is "01h 05min 30sec": index 2 to 3 covers "h", 6 to 9 "min" and
        // 12 to 15 "sec".
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 12, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTime.setText(timeUnit);
        // Stop time and travel time repeat the same format and span positions as the elapsed time
        // above.
        times = trip.timeStop.split(":");
        timeUnit = new SpannableString(String.format(Locale.US, "%sh %smin %ssec",
                times[0], times[1], times[2]));
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 12, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtStopTime.setText(timeUnit);
        times = trip.timeTravel.split(":");
        timeUnit = new SpannableString(String.format(Locale.US, "%sh %smin %ssec",
                times[0], times[1], times[2]));
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeUnit.setSpan(new RelativeSizeSpan(0.5f), 12, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTravelTime.setText(timeUnit);
    }
}
