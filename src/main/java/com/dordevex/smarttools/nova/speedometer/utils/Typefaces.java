package com.dordevex.smarttools.nova.speedometer.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Caches typefaces loaded from the assets "fonts/" folder, keyed by file name.
 */
public class Typefaces {

    private static final String TAG = "Info";
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    /**
     * Returns null for a null or empty name or a failed load. A failure is not cached, so the next
     * call retries. The lock keeps each font to a single creation.
     */
    public static Typeface get(Context context, String assetPath) {
        if(assetPath == null || assetPath.length() == 0)return null;
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
