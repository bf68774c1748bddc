/*
 * Bridges Volley's success callback for the weather request to VolleyRequestHelper, forwarding the
 * stored listener with the response body.
 */
package com.dordevex.smarttools.nova.barometer.observer;

import com.android.volley.Response;

public final class WeatherSuccessListener implements Response.Listener {
    public final VolleyRequestHelper.VolleyListener listener;

    public WeatherSuccessListener(VolleyRequestHelper.VolleyListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast assumes the request delivers a String body; any other type throws
        // ClassCastException.
        VolleyRequestHelper.deliverWeatherResponse(this.listener, (String) response);
    }
}
