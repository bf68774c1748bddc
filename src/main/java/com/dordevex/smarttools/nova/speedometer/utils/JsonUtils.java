package com.dordevex.smarttools.nova.speedometer.utils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A trip's route as stored in Trip.arrPoints: a JSON array of [latitude, longitude] pairs.
 */
public class JsonUtils {

    public static JSONArray toJsonArray(List<LatLng> points) {
        JSONArray array = new JSONArray();
        for (LatLng point : points) {
            // Latitude first, then longitude; toLatLngList reads them back in that order.
            array.put(new JSONArray(Arrays.asList(point.latitude, point.longitude)));
        }
        return array;
    }

    /**
     * An empty array gives an empty list. An entry that is not an array, or that has no number at
     * index 0 or 1, throws JSONException.
     */
    public static List<LatLng> toLatLngList(JSONArray array) throws JSONException {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray pair = array.getJSONArray(i);
            points.add(new LatLng(pair.getDouble(0), pair.getDouble(1)));
        }
        return points;
    }
}
