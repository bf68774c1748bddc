/*
 * Adapts Volley's error callback for the nearest-airports request into a call on
 * VolleyRequestHelper.deliverNearestAirportsError, passing the listener captured at construction
 * along with the VolleyError.
 */
package com.dordevex.smarttools.nova.barometer.observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class NearestAirportsErrorListener implements Response.ErrorListener {

    public final VolleyRequestHelper.VolleyListener listener;

    public NearestAirportsErrorListener(VolleyRequestHelper.VolleyListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        VolleyRequestHelper.deliverNearestAirportsError(this.listener, error);
    }
}
