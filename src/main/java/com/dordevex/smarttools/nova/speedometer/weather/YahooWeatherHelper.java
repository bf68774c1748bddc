package com.dordevex.smarttools.nova.speedometer.weather;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dordevex.smarttools.nova.NVApplication;
import com.dordevex.smarttools.nova.speedometer.utils.SmAppManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the weather at a fix from the weather server's forecastrss JSON, off the main thread,
 * and hands each answer to the listeners on the main thread. One lookup runs at a time; after an
 * answer the next is made 30 minutes later, after a failure one minute later. The server's address
 * is the setting "weather_url" of the speedometer's preferences, by default the address below.
 */
public class YahooWeatherHelper {
    public static final String DEFAULT_URL = "https://weather-ydn-yql.media.yahoo.com/forecastrss";
    private static final String TAG = "YahooWeatherHelper";
    private static final long REFRESH_MILLISECONDS = 30 * 60 * 1000;
    private static final long RETRY_MILLISECONDS = 60 * 1000;
    private static YahooWeatherHelper instance;
    private final Context context;
    private final List<WeatherCallBack> listeners = new ArrayList<>();
    private WeatherInfo lastInfo;
    private boolean loading;
    private long nextLookup;

    private YahooWeatherHelper(Context context) {
        this.context = context;
    }

    /** One helper for the running application. */
    public static YahooWeatherHelper getInstance() {
        if (instance == null || instance.context != NVApplication.getContext()) {
            instance = new YahooWeatherHelper(NVApplication.getContext());
        }
        return instance;
    }

    public void addWeatherListener(WeatherCallBack listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeWeatherListener(WeatherCallBack listener) {
        listeners.remove(listener);
    }

    /** Looks up the weather at the location when one is due; null hands the last answer out again. */
    public void updateWeather(Location location) {
        if (location == null) {
            if (lastInfo != null) {
                for (WeatherCallBack listener : new ArrayList<>(listeners)) listener.weatherUpdated(lastInfo);
            }
            return;
        }
        if (loading || System.currentTimeMillis() < nextLookup) return;
        loading = true;
        String base = context.getSharedPreferences("SpeedometerTM2", Context.MODE_PRIVATE).getString("weather_url", DEFAULT_URL);
        final String url = String.format(Locale.US, "%s?lat=%f&lon=%f&format=json", base, location.getLatitude(), location.getLongitude());
        new Thread(() -> {
            WeatherInfo info = null;
            try {
                info = parse(new JSONObject(fetch(url)));
            } catch (Exception e) {
                Log.w(TAG, "weather lookup failed: " + url, e);
            }
            final WeatherInfo answer = info;
            new Handler(Looper.getMainLooper()).post(() -> delivered(answer));
        }).start();
    }

    private void delivered(WeatherInfo info) {
        loading = false;
        if (info != null) {
            lastInfo = info;
            nextLookup = System.currentTimeMillis() + REFRESH_MILLISECONDS;
            for (WeatherCallBack listener : new ArrayList<>(listeners)) listener.weatherUpdated(info);
        } else {
            nextLookup = System.currentTimeMillis() + RETRY_MILLISECONDS;
            for (WeatherCallBack listener : new ArrayList<>(listeners)) listener.updateFailed(lastInfo, true);
        }
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static WeatherInfo parse(JSONObject json) throws Exception {
        WeatherInfo info = new WeatherInfo();
        JSONObject location = json.optJSONObject("location");
        info.locationCity = location == null ? "" : location.optString("city");
        JSONObject observation = json.getJSONObject("current_observation");
        JSONObject wind = observation.getJSONObject("wind");
        info.windSpeed = wind.getString("speed");
        info.windDirection = wind.getString("direction");
        info.atmosphereVisibility = observation.getJSONObject("atmosphere").getString("visibility");
        JSONObject astronomy = observation.getJSONObject("astronomy");
        info.astronomySunrise = astronomy.getString("sunrise");
        info.astronomySunset = astronomy.getString("sunset");
        JSONObject condition = observation.getJSONObject("condition");
        info.conditionText = condition.getString("text");
        info.conditionTemp = condition.getString("temperature");
        JSONObject forecast = json.getJSONArray("forecasts").getJSONObject(0);
        info.forecastLow = forecast.getString("low");
        info.forecastHigh = forecast.getString("high");
        info.updatedDate = SmAppManager.getInstance().timestamp2date(observation.getLong("pubDate"));
        return info;
    }
}
