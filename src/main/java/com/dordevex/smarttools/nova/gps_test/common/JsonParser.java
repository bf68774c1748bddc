/*
 * Wraps org.json lookups and construction so that failures return a default instead of throwing.
 * getInt, getFloat, getDouble and getLong return -1, the DefZero variants return 0, string getters
 * return an empty string, and object and array getters return a new empty container. Most failures
 * print a stack trace and log the key or index under the "myLogs" tag. getArray also accepts a
 * single object where an array is expected and wraps it in a one-element array, and the list
 * helpers build on that. Because the defaults are ordinary values, a stored -1 or 0 reads the same
 * as a missing key.
 */
package com.dordevex.smarttools.nova.gps_test.common;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * True only when the key exists and its string form is neither empty nor "null". getString
     * already turns "null" in any case into an empty string, so such values count as absent.
     */
    public static boolean hasKey(JSONObject obj, String key) {
        if (obj.has(key)) {
            String value = JsonParser.getString(obj, key);
            if (value.length() > 0 && !value.contentEquals("null")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Catches every Exception, so a null obj also gives -1 instead of throwing.
     */
    public static int getInt(JSONObject obj, String key) {
        int result;
        try {
            result = obj.getInt(key);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = -1;
        Log.d("myLogs", key);
        return result;
    }

    public static int getIntDefZero(JSONObject obj, String key) {
        int result;
        try {
            result = obj.getInt(key);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = 0;
        Log.d("myLogs", key);
        return result;
    }

    /**
     * Catches only JSONException; the double is narrowed to float.
     */
    public static float getFloat(JSONObject obj, String key) {
        float result;
        try {
            result = (float) obj.getDouble(key);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result = -1;
        Log.d("myLogs", key);
        return result;
    }

    /**
     * Falls back to getInt, so a stored 1 gives true. Any other value, or a missing key, gives
     * false, and a missing key is logged by getInt. Example: {"on":1} yields true.
     */
    public static boolean getBoolean(JSONObject obj, String key) {
        boolean result;
        try {
            result = obj.getBoolean(key);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = getInt(obj, key) == 1 ? true : false;
        return result;
    }

    /**
     * A value whose text is "null", "NULL" or any other case form comes back as an empty string.
     */
    public static String getString(JSONObject obj, String key) {
        String result = "";
        try {
            result = obj.getString(key);
            if (result.toLowerCase().contentEquals("null")) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return result;
    }

    /**
     * Unlike the object version, this does not turn the text "null" into an empty string.
     */
    public static String getString(JSONArray array, int index) {
        String result = "";
        try {
            result = array.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", index + "");
        }

        return result;
    }

    public static double getDouble(JSONObject obj, String key) {
        double result;
        try {
            result = obj.getDouble(key);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result = -1;
        Log.d("myLogs", key);
        return result;
    }

    /**
     * Returns a boxed Long; the fallback is -1L, so this path never returns null.
     */
    public static Long getLong(JSONObject obj, String key) {
        Long result;
        try {
            result = obj.getLong(key);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result = -1L;
        Log.d("myLogs", key);
        return result;
    }

    public static Long getLongDefZero(JSONObject obj, String key) {
        Long result;
        try {
            result = obj.getLong(key);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result = 0L;
        Log.d("myLogs", key);
        return result;
    }

    /**
     * A null input and an unparsable input both give an empty object; a parse failure is only
     * printed, not logged under the tag.
     */
    public static JSONObject createObject(String jsonStr) {
        if (jsonStr == null) {
            return new JSONObject();
        } else {
            JSONObject json = new JSONObject();

            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    /**
     * Unparsable text gives an empty array.
     */
    public static JSONArray createJsonArray(String jsonStr) {
        JSONArray jsonArr = new JSONArray();

        try {
            jsonArr = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArr;
    }

    /**
     * Items are appended in list order.
     */
    public static JSONArray createJsonArray(ArrayList<JSONObject> items) {
        JSONArray jsonArr = new JSONArray();

        for (JSONObject item : items) {
            jsonArr.put(item);
        }

        return jsonArr;
    }

    /**
     * A missing key or a non-object value gives a new empty object.
     */
    public static JSONObject getObject(JSONObject obj, String key) {
        JSONObject objRet = new JSONObject();

        try {
            objRet = obj.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return objRet;
    }

    public static JSONObject getObject(JSONArray jsArr, int index) {
        JSONObject objRet = new JSONObject();

        try {
            objRet = jsArr.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objRet;
    }

    /**
     * If the value is an object instead of an array, it is returned wrapped in a one-element
     * array. Example: {"sat":{"id":3}} gives [{"id":3}]. Any other failure gives an empty array.
     */
    public static JSONArray getArray(JSONObject object, String key) {
        JSONArray arrayRet = new JSONArray();

        try {
            arrayRet = object.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                arrayRet.put(object.getJSONObject(key));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        return arrayRet;
    }

    /**
     * Applies the same one-object fallback as the key-based getArray, but to an array element.
     */
    public static JSONArray getArray(JSONArray arr, int index) {
        JSONArray arrayRet = new JSONArray();

        try {
            arrayRet = arr.getJSONArray(index);
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                arrayRet.put(arr.getJSONObject(index));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        return arrayRet;
    }

    /**
     * Elements that are not objects come back from getObject as empty objects, so the list is as
     * long as the array.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(JSONObject object, String key) {
        JSONArray arr = getArray(object, key);
        ArrayList<JSONObject> result = new ArrayList<>(arr.length());

        for (int i = 0; i < arr.length(); ++i) {
            result.add(getObject(arr, i));
        }

        return result;
    }

    /**
     * On a parse error, logs the message under "Info" and returns an empty list.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(String jsonStr) {
        JSONArray arr;
        try {
            arr = new JSONArray(jsonStr);
            ArrayList<JSONObject> result = new ArrayList<>(arr.length());

            for (int i = 0; i < arr.length(); ++i) {
                result.add(getObject(arr, i));
            }

            return result;
        } catch (JSONException e) {
            Log.e("Info", "error = " + e.getLocalizedMessage());
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static ArrayList<JSONObject> getJsonObjectsList(JSONArray arr) {
        ArrayList<JSONObject> result = new ArrayList<>(arr.length());

        for (int i = 0; i < arr.length(); ++i) {
            result.add(getObject(arr, i));
        }

        return result;
    }

    /**
     * Elements that getString rejects are skipped, so the list can be shorter than the array.
     */
    public static ArrayList<String> getStringList(JSONObject obj, String key) {
        JSONArray arr = getArray(obj, key);
        ArrayList<String> result = new ArrayList<>(arr.length());

        for (int i = 0; i < arr.length(); ++i) {
            try {
                result.add(arr.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * JSONObject.put returns the object it was called on, so a successful call returns obj itself.
     * On failure the result is a new empty object, not obj.
     */
    public static JSONObject setInt(JSONObject obj, String key, int val) {
        JSONObject objRet = new JSONObject();

        try {
            objRet = obj.put(key, val);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", key);
        }

        return objRet;
    }

    /**
     * Serializing and reparsing gives a separate deep copy; if that fails, the result is an empty
     * object.
     */
    public static JSONObject cloneJsonObject(JSONObject obj) {
        JSONObject destObj = new JSONObject();

        try {
            destObj = new JSONObject(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return destObj;
    }

    /**
     * Copies the array the same way as cloneJsonObject, falling back to an empty array.
     */
    public static JSONArray cloneJsonArray(JSONArray arr) {
        JSONArray destArr = new JSONArray();

        try {
            destArr = new JSONArray(arr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return destArr;
    }
}
