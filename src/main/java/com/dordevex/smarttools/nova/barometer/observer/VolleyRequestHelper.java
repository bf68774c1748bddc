package com.dordevex.smarttools.nova.barometer.observer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dordevex.smarttools.nova.barometer.LiActivity;

/**
 * The barometer's network requests: the weather at a position, the airports nearest to it and an
 * airport's observation. Each answer goes to the caller's listener on the main thread through the
 * request's success and error listener classes of this package.
 */
public class VolleyRequestHelper {
    private final RequestQueue requestQueue;
    private final LiActivity context;

    public VolleyRequestHelper(LiActivity context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void stop() {
        requestQueue.stop();
    }

    /**
     * The weather server's forecastrss answer as JSON.
     */
    public void getWeather(double lat, double lng, VolleyListener listener) {
        add(context.configSettings.getWeatherUrl() + "?lat=" + lat + "&lon=" + lng + "&format=json",
                new WeatherSuccessListener(listener), new WeatherErrorListener(listener));
    }

    /**
     * A JSON array of airports near the position, each {"id", "name", "lat", "lon"}.
     */
    public void getNearestAirports(double lat, double lng, VolleyListener listener) {
        add(context.configSettings.getAirportUrl() + "/nearest?lat=" + lat + "&lon=" + lng,
                new NearestAirportsSuccessListener(listener), new NearestAirportsErrorListener(listener));
    }

    /**
     * The airport's latest observation as JSON {"id", "pressure"}, the pressure in inHg.
     */
    public void getAirportWeather(String identifier, VolleyListener listener) {
        add(context.configSettings.getAirportUrl() + "/weather?id=" + identifier,
                new AirportWeatherSuccessListener(listener), new AirportWeatherErrorListener(listener));
    }

    private void add(String url, Response.Listener<String> onResponse, Response.ErrorListener onError) {
        StringRequest request = new StringRequest(Request.Method.GET, url, onResponse, onError);
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    static void deliverWeatherResponse(VolleyListener listener, String response) {
        listener.onResponse(response);
    }

    static void deliverWeatherError(VolleyListener listener, VolleyError error) {
        listener.onErrorResponse(error);
    }

    static void deliverNearestAirportsResponse(VolleyListener listener, String response) {
        listener.onResponse(response);
    }

    static void deliverNearestAirportsError(VolleyListener listener, VolleyError error) {
        listener.onErrorResponse(error);
    }

    static void deliverAirportWeatherResponse(VolleyListener listener, String response) {
        listener.onResponse(response);
    }

    static void deliverAirportWeatherError(VolleyListener listener, VolleyError error) {
        listener.onErrorResponse(error);
    }

    public interface VolleyListener {
        void onResponse(String response);

        void onErrorResponse(VolleyError error);
    }
}
