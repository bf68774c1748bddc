// Stand-in for the Places SDK's entry point (Google's place-search server is not here): records the
// API key; the search itself runs on the platform Geocoder (see widget.AutocompleteActivity).
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
