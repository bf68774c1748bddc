/*
 * Adapts Volley's error callback for the weather request into a call on
 * VolleyRequestHelper.deliverWeatherError, passing the listener captured at construction along
 * with the VolleyError.
 */
package com.dordevex.smarttools.nova.barometer.observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class WeatherErrorListener implements Response.ErrorListener {
    public final VolleyRequestHelper.VolleyListener listener;

    public WeatherErrorListener(VolleyRequestHelper.VolleyListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        VolleyRequestHelper.deliverWeatherError(this.listener, error);
    }
}
