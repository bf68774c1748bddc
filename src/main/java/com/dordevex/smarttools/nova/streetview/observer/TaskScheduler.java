/*
 * Serializes UI and background work for the main activity through two queues and a repeating timer
 * tied to the owner's lifecycle. Callers add TaskInfo items with scheduleTask. On each timer tick,
 * at most one item waiting in pendingValues is published on the LiveData from getAppTask, then
 * doPendings takes one item from pendingTasks. Result kinds move on to pendingValues, progress
 * kinds act on the dialog at once, and GetAddress, GetAltitude and GetWeather start background
 * work whose outcome is handed to the activity's scheduleTask under the kind carried in the
 * request. The timer ticks between ON_RESUME and ON_PAUSE, and both it and the LiveData are
 * replaced after ON_DESTROY.
 */
package com.dordevex.smarttools.nova.streetview.observer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.volley.VolleyError;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.dordevex.smarttools.nova.streetview.common.AppTimer;
import com.dordevex.smarttools.nova.streetview.common.Consts;
import com.dordevex.smarttools.nova.streetview.common.Enums.LiveDataMsg;
import com.dordevex.smarttools.nova.streetview.common.JsonParser;
import com.dordevex.smarttools.nova.streetview.common.VolleyRequestHelper;
import com.dordevex.smarttools.nova.streetview.model.TaskInfo;
import com.dordevex.smarttools.nova.streetview.model.WeatherInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class TaskScheduler implements LifecycleObserver {

    /**
     * Tasks waiting to be processed, taken one per tick by doPendings; additions lock on this
     * queue.
     */
    private final Queue<TaskInfo> pendingTasks = new LinkedList<>();
    /**
     * Result items waiting to be published, one per tick, so each needs at least one more tick
     * after leaving pendingTasks.
     */
    private final Queue<TaskInfo> pendingValues = new LinkedList<>();
    /**
     * Set only by the one-argument constructor; used for the progress dialog, network checks,
     * geocoding and reporting results.
     */
    private StreetViewMainActivity context;
    /**
     * Created lazily by startTimer, cancelled and flagged paused on pause, and discarded on
     * destroy.
     */
    private AppTimer appTimer;
    private BillingClient billingClient;
    /**
     * Carries published results to observers; replaced by a fresh instance on destroy.
     */
    private MutableLiveData<TaskInfo> isTask = new MutableLiveData<>();
    /**
     * Keeps doPendings from starting a second run while one is still inside its body.
     */
    private Boolean busy = false;

    public TaskScheduler() {
    }

    public TaskScheduler(StreetViewMainActivity context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void create() {
    }

    /**
     * Starts the timer on the first resume and restarts it after each pause; public, so it can
     * also be called directly.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        startTimer();
    }

    /**
     * Stops ticking and sets the paused flag so the next startTimer restarts this same timer
     * instead of building another; queued tasks stay queued.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void pause() {
        if (appTimer != null) {
            appTimer.cancel();
            appTimer.paused = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void stop() {

    }

    /**
     * Replacing the LiveData means observers still attached to the old instance get nothing
     * further, and clearing the timer makes the next resume build a new one.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        isTask = new MutableLiveData<>();
        if (appTimer != null) {
            appTimer.cancel();
            appTimer = null;
        }
    }

    /**
     * Returns whichever instance is current, so after a destroy callers must fetch it again.
     */
    public LiveData<TaskInfo> getAppTask() {
        return isTask;
    }


    /**
     * Only enqueues: nothing runs until a tick, so with tick delay D a task waits up to D to be
     * processed, and a result kind waits at least one more tick to be published. Exceptions are
     * recorded to Crashlytics, not thrown.
     */
    public void scheduleTask(TaskInfo task) {
        try {
            synchronized (pendingTasks){
                pendingTasks.add(task);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void startTimer() {
        if (appTimer == null) {
            // Long.MAX_VALUE as the total length keeps the timer ticking for practical purposes at
            // every TIMER_REQUEST_DELAY interval.
            appTimer = new AppTimer(Long.MAX_VALUE, Consts.TIMER_REQUEST_DELAY) {
                @Override
                public void onTick(long millisUntilFinished) {
                    super.onTick(millisUntilFinished);

                    // Deliver one finished result per tick, then process the next pending task
                    TaskInfo taskInfo = pendingValues.poll();
                    // LiveData.setValue must be called on the main thread, so this relies on ticks
                    // being delivered there.
                    if (taskInfo != null)
                        isTask.setValue(taskInfo);


                    // Runs after publishing, so a result moved into pendingValues on this tick is
                    // published on the next tick at the earliest.
                    doPendings();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Restarts the same timer if it ever reaches the end, keeping the tick cycle
                    // going.
                    start();
                }
            };
        }
        // start is called only while the paused flag is set, so resuming a timer that is already
        // running does nothing.
        if (appTimer.paused) {
            appTimer.start();
            appTimer.paused = false;
        }
    }

    /**
     * Handles at most one task per call; a caller that finds busy set returns at once without
     * touching the flag, leaving it to the run in progress.
     */
    private void doPendings() {
        synchronized (busy) {
            if (busy)
                return;
            busy = true;
        }
        try {
            TaskInfo task = pendingTasks.poll();
            // An empty queue returns here, and the finally block still clears busy.
            if(task == null)
                return;
            // A null kind makes the enum switch throw, which is recorded below; kinds not listed
            // are dropped without effect.
            switch (task.liveDataMsg) {
                // Progress kinds act on the dialog directly and never reach the LiveData.
                case ShowProgress:
                    context.commonUtility.showProgressDialog();
                    break;
                case DismissProgress:
                    context.commonUtility.dismissProgressDialog();
                    break;
                case ShowToastMsg:
                case BillingDone:
                case GetWeatherGPSInfoDone:
                case Share:
                case SMS:
                case UpdateUnits:
                case TellFriend:
                case GetAddressDualMapDone:
                case GetAddressCrossPointDone:
                case GetAddressYourLocationDone:
                case GetAddressDroppedPinDone:
                case GetWeatherCrossPointDone:
                case GetWeatherYourLocationDone:
                case GetWeatherDroppedPinDone:
                case GetAltitudeCrossPointDone:
                case GetAltitudeDroppedPinDone:
                case RemovePinsFromMap:
                case Delete:
                case Rename:
                case RenameDone:
                case PrepareNavigate:
                case RemoveAds:
                case Navigate: {
                    // Result kinds pass through unchanged, to be published by a later tick.
                    synchronized (pendingValues) {
                        pendingValues.add(task);
                    }
                }
                break;
                case GetAltitude: {
                    // Expects {LatLng, LiveDataMsg}, where the second element is the kind the
                    // result is reported under; a non-array payload is ignored.
                    if (task.data instanceof Object []) {
                        Object[] objects = (Object[]) task.data;
                        LatLng latLng = (LatLng) objects[0];
                        LiveDataMsg liveDataMsg = (LiveDataMsg) objects[1];
                        getAltitude(latLng.latitude, latLng.longitude, liveDataMsg);
                    }
                }
                break;
                case GetWeather: {
                    if (task.data instanceof Object []) {
                        Object[] objects = (Object[]) task.data;
                        // Casting to double needs a boxed Double in the array; any other type
                        // throws ClassCastException, which is caught and recorded.
                        double lat = (double) objects[0];
                        double lng = (double) objects[1];
                        LiveDataMsg msg = (LiveDataMsg) objects[2];
                        getWhether(lat, lng,msg);
                    }

                }
                break;
                case GetAddress: {
                    // Any non-null payload passes this check; the expected layout is {LatLng,
                    // LiveDataMsg}, as for GetAltitude.
                    if (task.data instanceof Object) {
                        Object[] objects = (Object[]) task.data;
                        LatLng latLng = (LatLng) objects[0];
                        LiveDataMsg liveDataMsg = (LiveDataMsg) objects[1];
                        getAddress(latLng.latitude, latLng.longitude,liveDataMsg);
                    }
                }
                break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Runs on every exit from the try, including the early return for an empty queue, so
            // the flag cannot stay set after a run.
            synchronized (busy){
                busy = false;
            }
        }


    }


    /**
     * Geocoding runs on the shared thread pool, so several lookups can overlap; the address text
     * comes back through onPostExecute.
     */
    private void getAddress(double lat, double lng, LiveDataMsg liveDataMsg) {
        try {
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lng, liveDataMsg);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same pattern as getAddress, but the task returns an elevation as a double.
     */
    private void getAltitude(double lat, double lng, LiveDataMsg liveDataMsg) {
        try {
            new GetLatitudeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lat, lng, liveDataMsg);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * On a request error the activity gets null data under liveDataMsg; on success the body is
     * parsed and reported by initWeatherInfo.
     */
    private void getWhether(double lat, double lng, LiveDataMsg liveDataMsg) {
        try {
            VolleyRequestHelper.getInstance(context).getWeather(lat, lng, new VolleyRequestHelper.VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error, int statusCode, String content) {
                    context.scheduleTask(liveDataMsg, null);
                }

                @Override
                public void onResponse(String response) {
                    initWeatherInfo(JsonParser.createObject(response),liveDataMsg);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Reads fixed paths under current_observation plus the first forecasts entry; any failure,
     * including a missing key, an empty forecasts array or a null object, reports null data, so
     * consumers of liveDataMsg must handle null.
     */
    private void initWeatherInfo(JSONObject jsonObject, LiveDataMsg liveDataMsg) {
        try {
            WeatherInfo weatherInfo = new WeatherInfo();
            JSONObject current_observation = jsonObject.getJSONObject("current_observation");
            JSONObject wind = current_observation.getJSONObject("wind");
            weatherInfo.windChill = wind.getInt("chill");
            weatherInfo.windDir = wind.getInt("direction");
            weatherInfo.windSpeed = wind.getInt("speed");
            JSONObject atmosphere = current_observation.getJSONObject("atmosphere");
            weatherInfo.humidity = atmosphere.getInt("humidity");
            weatherInfo.visibility = atmosphere.getInt("visibility");
            weatherInfo.pressure = atmosphere.getDouble("pressure");
            weatherInfo.rising = atmosphere.getInt("rising");
            JSONObject astronomy = current_observation.getJSONObject("astronomy");
            weatherInfo.sunRise = astronomy.getString("sunrise");
            weatherInfo.sunSet = astronomy.getString("sunset");
            JSONObject condition = current_observation.getJSONObject("condition");
            weatherInfo.precipitation = condition.getString("text");
            weatherInfo.currTemp = condition.getInt("temperature");
            JSONArray forecasts = jsonObject.getJSONArray("forecasts");
            JSONObject firstForecast = forecasts.getJSONObject(0);
            weatherInfo.lowTemp = firstForecast.getInt("low");
            weatherInfo.highTemp = firstForecast.getInt("high");
            weatherInfo.pubDate = current_observation.getLong("pubDate");
            // Reported under the same kind the request carried, so the caller chooses which result
            // kind the weather arrives as.
            context.scheduleTask(liveDataMsg,weatherInfo);

        } catch (Exception e) {

            context.scheduleTask(liveDataMsg,null);
        }
    }

    /**
     * True only when an active network exists and is connected or connecting; false when there is
     * none.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Takes {Double lat, Double lng, LiveDataMsg} and returns {String address, LiveDataMsg}; the
     * kind is passed through so the result can be routed.
     */
    @SuppressLint("StaticFieldLeak")
    class GetAddressTask extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected Object[] doInBackground(Object... objects) {
            double lat = (double) objects[0];
            double lng = (double) objects[1];
            LiveDataMsg liveDataMsg = (LiveDataMsg) objects[2];
            String ret = "";
            try {
                Geocoder geocoder;
                List<Address> addresses;
                geocoder = new Geocoder(context, Locale.getDefault());
                // When offline, the text "No connection" is returned as the address instead of an
                // empty string.
                if(!isOnline()){
                    return new Object[]{"No connection",liveDataMsg};
                }

                // Requests at most one match; an empty list yields empty address text.
                addresses = geocoder.getFromLocation(lat, lng, 1);
                if(addresses.size() == 0)
                    return new Object[]{"",liveDataMsg};

                Address currAddress = addresses.get(0);
                String address = currAddress.getAddressLine(0);
                String adminArea = currAddress.getAdminArea();
                String locality = currAddress.getLocality();
                String country = currAddress.getCountryName();
                String postalCode = currAddress.getPostalCode();

                // The first address line is used unless it is empty or "Unnamed Road"; otherwise
                // the admin area, locality, country and postal code that are present are joined,
                // e.g. admin "A", no locality, country "C", postal "P" builds "A, C, P, ", which
                // is trimmed to "A, C, P".
                if (address != null && address.length() > 0 && !address.contentEquals("Unnamed Road")) {
                    ret += address;
                } else {
                    if (adminArea != null && adminArea.length() > 0) {
                        ret += adminArea;
                        ret += ", ";
                    }
                    if (locality != null && locality.length() > 0) {
                        ret += locality;
                        ret += ", ";
                    }
                    if (country != null && country.length() > 0) {
                        ret += country;
                        ret += ", ";
                    }
                    if (postalCode != null && postalCode.length() > 0) {
                        ret += postalCode;
                        ret += ", ";
                    }
                    // Drop the trailing separator
                    if (ret.length() > 0)
                        ret = ret.substring(0, ret.length() - 2);

                }
                return new Object[]{ret,liveDataMsg};
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // Any failure yields empty text, the same as no match.
                return new Object[]{"",liveDataMsg};
            }
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            try {
                super.onPostExecute(objects);
                String address = (String)objects[0];
                LiveDataMsg liveDataMsg = (LiveDataMsg) objects[1];
                context.scheduleTask(liveDataMsg,address);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    // Fetches the elevation of a location; yields NaN when it can't be read
    @SuppressLint("StaticFieldLeak")
    class GetLatitudeTask extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected Object[] doInBackground(Object... objects) {
            double lat = (double) objects[0];
            double lng = (double) objects[1];
            LiveDataMsg liveDataMsg = (LiveDataMsg) objects[2];
            double elevation = Double.NaN;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = null;
                BasicHttpContext localContext = null;
                // The request URL is the configured elevation endpoint with the locations query
                // set to "lat,lng".
                String url = context.configSettings.getElevationUrl() + "?locations=" +
                        lat + "," + lng + "&sensor=true&key=YOUR_API_KEY";

                get = new HttpGet(url);
                localContext = new BasicHttpContext();
                HttpResponse response = client.execute(get, localContext);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream in = entity.getContent();
                    StringBuffer sb = new StringBuffer();
                    int c;
                    // Reads the body one byte at a time, each byte becoming one char.
                    while ((c = in.read()) != -1) {
                        sb.append((char) c);
                    }
                    // Takes the text between the first "<elevation>" and the next "</elevation>";
                    // 11 is the length of the opening tag, so "<elevation>12.5</elevation>" yields
                    // 12.5. Without the tag, the value stays NaN.
                    if (sb.indexOf("<elevation>") != -1) {
                        int indexofelevation = sb.indexOf("<elevation>");
                        String temp_altitude = sb.substring(indexofelevation + 11,
                                sb.indexOf("</elevation>"));
                        elevation = Double.parseDouble(temp_altitude);
                    }
                    in.close();
                }


            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Always returns an array, holding NaN when the request, read or parse failed.
            return  new Object[]{elevation,liveDataMsg};

        }


        @Override
        protected void onPostExecute(Object[] objects) {
            try {
                super.onPostExecute(objects);
                double alt = (double) objects[0];
                LiveDataMsg liveDataMsg = (LiveDataMsg) objects[1];
                context.scheduleTask(liveDataMsg, alt);
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

}
