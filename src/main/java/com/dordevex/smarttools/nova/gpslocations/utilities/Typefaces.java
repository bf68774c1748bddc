package com.dordevex.smarttools.nova.gpslocations.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Utility class that returns the typeface that is specified from a file
 */
public class Typefaces {
    private static final String TAG = "Info";
    /**
     * Shared across all callers and kept for the life of the process, so each font asset is loaded
     * at most once.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    /**
     * Get typeface specified in the assets and then return
     * @param context is the main activities context
     * @param assetPath is the name of the file eg. Roboto-regular.ttf
     * @return the Typeface
     */
    static Typeface get(Context context, String assetPath){
        // Null or empty names return null without touching the assets.
        if (assetPath == null || assetPath.length() == 0){
            return null;
        }

        // The check and the put happen under the same lock, so two threads cannot both load the
        // same font.
        synchronized (cache){
            if (!cache.containsKey(assetPath)) {
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetPath);

                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // A failed load is not cached, so the next call tries again.
                    return null;
                }
            }

            return cache.get(assetPath);
        }
    }
}
