/*
 * Wraps org.json reads and writes so callers get a fallback value instead of a checked
 * JSONException. Missing or mistyped entries yield an empty JSONObject or JSONArray, an empty
 * string, -1 or 0, depending on the method. The failure is only printed and, in most getters,
 * logged under the myLogs tag. The array getters also accept a single object where an array is
 * expected and wrap it, and the list builders rely on this through getArray. Cloning serializes
 * the source and parses it again, so the copy is a new tree rather than the same objects.
 */
package com.dordevex.smarttools.nova.barometer.common;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static JSONArray cloneJsonArray(JSONArray src) {
        JSONArray dst = new JSONArray();
        try {
            dst = new JSONArray(src.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dst;
    }

    public static JSONObject cloneJsonObject(JSONObject src) {
        JSONObject dst = new JSONObject();
        try {
            dst = new JSONObject(src.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dst;
    }

    public static JSONArray createJsonArray(String source) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static JSONArray createJsonArray(ArrayList<JSONObject> source) {
        JSONArray jsonArray = new JSONArray();
        for (JSONObject item : source) {
            jsonArray.put(item);
        }
        return jsonArray;
    }

    /**
     * A null source yields an empty object at once. Malformed text also yields an empty object,
     * after the parse error is printed.
     */
    public static JSONObject createObject(String source) {
        if (source == null) {
            return new JSONObject();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * If the element is an object rather than an array, the fallback wraps it in a one-element
     * array. If it is neither, or the index is out of range, the result stays empty.
     */
    public static JSONArray getArray(JSONArray jsonArray, int index) {
        JSONArray resultArray = new JSONArray();
        try {
            resultArray = jsonArray.getJSONArray(index);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                JSONObject value = jsonArray.getJSONObject(index);
                resultArray.put(value);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return resultArray;
    }

    public static JSONArray getArray(JSONObject jsonObject, String key) {
        JSONArray resultArray = new JSONArray();
        try {
            resultArray = jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                JSONObject value = jsonObject.getJSONObject(key);
                resultArray.put(value);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return resultArray;
    }

    /**
     * Falls back to getInt, so a numeric 1 counts as true. Any other number, or a missing key
     * (where getInt returns -1), gives false.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key) {
        boolean result;
        try {
            result = jsonObject.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
            result = getInt(jsonObject, key) == 1;
        }
        return result;
    }

    /**
     * A stored -1 and a missing or non-numeric key both return -1.
     */
    public static double getDouble(JSONObject src, String key) {
        double result = -1;
        try {
            result = src.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }
        return result;
    }

    /**
     * Reads as a double and narrows to float, with the same -1 fallback.
     */
    public static float getFloat(JSONObject src, String key) {
        float result = -1;
        try {
            result = (float) src.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }
        return result;
    }

    /**
     * Catches every exception, not just JSONException, so a null src also returns -1.
     */
    public static int getInt(JSONObject src, String key) {
        int result = -1;
        try {
            result = src.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }
        return result;
    }

    /**
     * Behaves like getInt, except that failures return 0.
     */
    public static int getIntDefZero(JSONObject src, String key) {
        int result = 0;
        try {
            result = src.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }
        return result;
    }

    /**
     * Entries that are not objects become empty JSONObjects through getObject, so the list length
     * always equals the array length.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(getObject(array, i));
        }
        return list;
    }

    /**
     * A missing key or a non-array value gives an empty list, and a single object under the key
     * gives a one-element list through getArray.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(JSONObject object, String key) {
        JSONArray array = getArray(object, key);
        ArrayList<JSONObject> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(getObject(array, i));
        }
        return list;
    }

    /**
     * Unparseable text returns an empty list after the message is logged under the Info tag.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(String str) {
        ArrayList<JSONObject> list;
        try {
            JSONArray array = new JSONArray(str);
            list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(getObject(array, i));
            }
        } catch (JSONException e) {
            Log.e("Info", "error = " + e.getLocalizedMessage());
            e.printStackTrace();
            list = new ArrayList<JSONObject>();
        }

        return list;
    }

    /**
     * Returns a boxed Long that is never null, with -1 on failure; getLongDefZero differs only in
     * using 0.
     */
    public static Long getLong(JSONObject src, String key) {
        Long result = (long) -1;
        try {
            result = src.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }
        return result;
    }

    public static Long getLongDefZero(JSONObject src, String key) {
        Long result = (long) 0;
        try {
            result = src.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }
        return result;
    }

    public static JSONObject getObject(JSONArray jsonArray, int index) {
        JSONObject value = new JSONObject();
        try {
            value = jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static JSONObject getObject(JSONObject jsonObject, String key) {
        JSONObject value = new JSONObject();
        try {
            value = jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }
        return value;
    }

    public static String getString(JSONArray jsonArray, int index) {
        String result = "";
        try {
            result = jsonArray.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", index + "");
        }

        return result;
    }

    /**
     * A missing key, or a value whose text equals "null" ignoring case, yields the empty string.
     */
    public static String getString(JSONObject jsonObject, String key) {
        String result = "";
        try {
            String res = jsonObject.getString(key);
            if (!res.toLowerCase().contentEquals("null")) {
                result = res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    /**
     * Elements that cannot be read as strings are skipped, so the result can be shorter than the
     * array.
     */
    public static ArrayList<String> getStringList(JSONObject object, String key) {
        JSONArray array = getArray(object, key);
        ArrayList<String> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            try {
                result.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A key counts as present only if it exists and its value reads as a non-empty string other
     * than null in any case, e.g. an empty string or "NULL" gives false.
     */
    public static boolean hasKey(JSONObject object, String key) {
        if (!object.has(key)) {
            return false;
        } else {
            String res = getString(object, key);
            return res.length() > 0 && !res.contentEquals("null");
        }
    }

    /**
     * JSONObject.put returns the same object, so on success the input is modified in place and
     * returned. On failure a new empty object is returned instead.
     */
    public static JSONObject setInt(JSONObject object, String key, int value) {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject = object.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }
        return resultObject;
    }

}
