/*
 * Sends OAuth 1.0 signed GET requests for weather data through a shared Volley queue and reports
 * results to a listener supplied by the caller. getWeather reads the base URL from the bound
 * activity's configSettings and builds the query. getHeaders then signs it through getSignature
 * with HMAC-SHA1. Failures map to a code: NO_INET when there is no connection, NO_RESULT when no
 * HTTP response arrived, and otherwise the server's status code with its UTF-8 body.
 */
package com.dordevex.smarttools.nova.streetview.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dordevex.smarttools.nova.streetview.StreetViewMainActivity;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.GenericUrl;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide singleton; the request queue is static and created once, and each getInstance call
 * hands it the current activity, whose settings name the weather server.
 */
public class VolleyRequestHelper {

    private static VolleyRequestHelper instance;
    /**
     * Package-visible so callers can compare it with the code given to onErrorResponse when Volley
     * reports no connection.
     */
    static final int NO_INET = -100;
    private static final String TAG = "NarKira";
    /**
     * Error code passed to the listener when a failure carries no HTTP response.
     */
    private static final int NO_RESULT = 0;

    /**
     * The key is sent as oauth_consumer_key, and the secret below is the shared secret for the
     * HMAC-SHA1 signature.
     */
    private final String consumerKey = "YOUR_CONSUMER_KEY";
    private final String consumerSecret = "YOUR_CONSUMER_SECRET";

    private static RequestQueue mRequestQueue;

    private StreetViewMainActivity context;

    /**
     * Synchronised on the class, so concurrent first calls create only one helper. The context is
     * overwritten on every call, so the last activity passed supplies the settings.
     */
    public static VolleyRequestHelper getInstance(StreetViewMainActivity context) {
        synchronized (VolleyRequestHelper.class) {
            if (instance == null) {
                instance = new VolleyRequestHelper(context);
            }
            instance.context = context;
            return instance;
        }
    }

    /**
     * Direct construction also shares the static queue, since initVolley creates it only once.
     */
    public VolleyRequestHelper(StreetViewMainActivity mainActivity) {
        context = mainActivity;
        initVolley(mainActivity);
    }

    /**
     * Builds fresh OAuth parameters for one request: a new timestamp and nonce on each call, then
     * an HMAC-SHA1 signature over the GET method and the full URL, query included. If signing
     * throws, the error is only logged and the map is still returned.
     */
    private LinkedHashMap<String, String> getSignature(String url) {

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        OAuthParameters oAuth = new OAuthParameters();
        oAuth.computeTimestamp();
        oAuth.computeNonce();
        oAuth.version = "1.0";
        oAuth.consumerKey = consumerKey;

        final GenericUrl request_url = new GenericUrl(url);

        OAuthHmacSigner signer = new OAuthHmacSigner();
        signer.clientSharedSecret = consumerSecret;
        oAuth.signer = signer;
        oAuth.signatureMethod = "HMAC-SHA1";

        try {
            oAuth.computeSignature("GET", request_url);
        } catch (GeneralSecurityException e1) {
            Log.e(TAG, e1.getLocalizedMessage());
        }

        String oauth_consumer_key = oAuth.consumerKey;
        String oauth_signature_method = oAuth.signatureMethod;
        String oauth_timestamp = oAuth.timestamp;
        String oauth_nonce = oAuth.nonce;
        String oauth_version = oAuth.version;
        String oauth_signature = oAuth.signature;

        map.put("oauth_consumer_key", oauth_consumer_key);
        map.put("oauth_signature_method", oauth_signature_method);
        map.put("oauth_timestamp", oauth_timestamp);
        map.put("oauth_nonce", oauth_nonce);
        map.put("oauth_version", oauth_version);
        map.put("oauth_signature", oauth_signature);

        return map;
    }

    /**
     * Creates the queue only when none exists, so later calls from any context reuse the first
     * one.
     */
    public static void initVolley(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
            mRequestQueue.start();
        }
    }

    /**
     * Gets the weather information from Yahoo
     * @param lat (double) the latitude parameter
     * @param lng (double) the longitude parameter
     * @param listener (VolleyListener) REST request listener. can be null.
     */
    public void getWeather(double lat, double lng, final VolleyListener listener) {
        final String url = context.configSettings.getWeatherUrl();
        // Coordinates are appended with Double.toString, e.g. 51.5 and -0.12 give
        // ?lat=51.5&lon=-0.12&format=json. getHeaders signs this exact URL, so the query must be
        // final before the request is queued.
        String finalUrl = url + "?lat=" + lat + "&lon=" + lng + "&format=json";

        // Create a signed StringRequest
        StringRequest sr = new StringRequest(Request.Method.GET, finalUrl, response -> {
            if(listener != null)
                listener.onResponse(response);

            Log.d(TAG, "response = "+response);
        }, error -> {
            // Checked first because a missing connection also has no networkResponse and would
            // otherwise be reported as NO_RESULT.
            if (error instanceof NoConnectionError) {
                if (listener != null)
                    listener.onErrorResponse(error, NO_INET, "");
                return;
            }

            if (error.networkResponse == null) {
                if (listener != null)
                    listener.onErrorResponse(error, NO_RESULT, "");
                return;
            }

            // If decoding the body fails, the listener still gets the status code, with an empty
            // body.
            byte[] htmlBodyBytes = error.networkResponse.data;
            String data = "";
            try {
                data = new String(htmlBodyBytes, "UTF-8");
                Log.d(TAG, "data = " + data);
            } catch (Exception ignored) {
            }

            if(listener != null)
                listener.onErrorResponse(error, error.networkResponse.statusCode, data);
        }) {
            // Signed when Volley asks for headers, so the timestamp and nonce belong to the moment
            // of sending rather than to construction; the literal method and version match what
            // getSignature sets.
            @Override
            public Map<String, String> getHeaders() {
                LinkedHashMap<String, String> mapHeaderOauth = getSignature(finalUrl);

                String authorizationHeaderValue = String.format(
                        "oauth_consumer_key=\"%s\","
                                + "oauth_signature_method=\"%s\","
                                + "oauth_timestamp=\"%s\","
                                + "oauth_nonce=\"%s\","
                                + "oauth_version=\"%s\","
                                + "oauth_signature=\"%s\"",
                        mapHeaderOauth.get("oauth_consumer_key"),
                        "HMAC-SHA1",
                        mapHeaderOauth.get("oauth_timestamp"),
                        mapHeaderOauth.get("oauth_nonce"),
                        "1.0",
                        mapHeaderOauth.get("oauth_signature"));


                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "OAuth " + authorizationHeaderValue);

                return headers;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                NO_RESULT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Don't cache requests
        sr.setShouldCache(false);

        // Volley runs the request off the main thread and delivers the listener callbacks on the
        // main thread.
        mRequestQueue.add(sr);
    }

    public interface VolleyListener {
        void onResponse(String response);

        void onErrorResponse(VolleyError error, int code, String body);
    }
}
