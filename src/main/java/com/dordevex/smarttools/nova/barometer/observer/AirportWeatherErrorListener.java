/*
 * Adapts Volley's error callback for the airport weather request into a call on
 * VolleyRequestHelper.deliverAirportWeatherError, passing the listener captured at construction
 * along with the VolleyError.
 */
package com.dordevex.smarttools.nova.barometer.observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class AirportWeatherErrorListener implements Response.ErrorListener {
    public final VolleyRequestHelper.VolleyListener listener;

    public AirportWeatherErrorListener(VolleyRequestHelper.VolleyListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        VolleyRequestHelper.deliverAirportWeatherError(this.listener, error);
    }
}
