package com.dordevex.smarttools.nova;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's geocoder service for tests (@Config(shadows = HostGeocoder.class)): every Geocoder the
 * app creates answers with the addresses a test gives to {@link #answer}. Robolectric's own
 * ShadowGeocoder keeps its answers per instance, out of reach of the Geocoders the app makes itself.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> answers = new ArrayList<>();

    /**
     * Replaces any earlier answers.
     */
    public static void answer(Address... addresses) {
        answers.clear();
        java.util.Collections.addAll(answers, addresses);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // The coordinates are ignored. This returns a copy of at most maxResults of the first
        // answers.
        return new ArrayList<>(answers.subList(0, Math.min(maxResults, answers.size())));
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        // The listener is called at once, on the caller's thread.
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // Name searches ignore the name and get the same answers.
        return getFromLocation(0, 0, maxResults);
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(0, 0, maxResults));
    }

    @Resetter
    public static void reset() {
        answers.clear();
    }
}
