/*
 * Loads fonts from the fonts folder of the assets by file name and caches each Typeface in a
 * static table. The check, load and store run together under the cache lock, so concurrent callers
 * load a given font once. Empty names and load failures return null, and failures are not cached,
 * so later calls retry.
 */
package com.dordevex.smarttools.nova.barometer.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
    private static final String TAG      = "Info";
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context context, String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
                    cache.put(name, typeface);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + name + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
