/*
 * Lenient helpers over org.json that read, build and copy JSON values without passing a
 * JSONException on to the caller. Most readers wrap one org.json call. On failure they print the
 * stack trace, often log the key or index under the myLogs tag, and return a fixed fallback such
 * as -1, 0, an empty string or an empty object or array. The list builders rest on getArray and
 * getObject, so a field holding a single object reads as a one-element list, and an element that
 * is not an object becomes an empty object. Callers cannot tell a missing key from a stored value
 * equal to the fallback.
 */
package com.dordevex.smarttools.nova.streetview.common;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {


    /**
     * Deep-copies by serialising to text and parsing it back, so nested arrays and objects in the
     * copy are not shared with the source; if parsing fails the result is an empty array.
     */
    public static JSONArray cloneJsonArray(JSONArray arr) {
        JSONArray newarr = new JSONArray();

        try {
            newarr = new JSONArray(arr.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return newarr;
    }

    /**
     * Same text round-trip as cloneJsonArray, giving a copy whose nested values can change without
     * touching the original; on a parse failure an empty object comes back.
     */
    public static JSONObject cloneJsonObject(JSONObject object) {
        JSONObject newobj = new JSONObject();

        try {
            newobj = new JSONObject(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newobj;

    }

    public static JSONArray createJsonArray(String str) {
        JSONArray arr = new JSONArray();

        try {
            arr = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arr;
    }

    public static JSONArray createJsonArray(ArrayList<JSONObject> arr) {
        JSONArray out = new JSONArray();

        for (JSONObject obj : arr) {
            out.put(obj);
        }

        return out;
    }

    /**
     * A null string short-circuits to an empty object before parsing; malformed text also ends as
     * an empty object.
     */
    public static JSONObject createObject(String str) {
        if (str == null) {
            return new JSONObject();
        }

        JSONObject obj = new JSONObject();
        try {
            obj = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Tries the element as a nested array first; if that fails, a JSONObject at that index is
     * wrapped as a one-element array, and anything else leaves the array empty. Example: for
     * [[1,2],{"a":1}], index 1 gives [{"a":1}].
     */
    public static JSONArray getArray(JSONArray jarr, int index) {
        JSONArray arr = new JSONArray();

        try {
            arr = jarr.getJSONArray(index);
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                arr.put(jarr.getJSONObject(index));

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return arr;
    }

    /**
     * Lets a field that may hold either an array or one bare object be read the same way:
     * {"p":{"x":1}} gives [{"x":1}] for key p, while a missing key or a scalar gives an empty
     * array.
     */
    public static JSONArray getArray(JSONObject jobj, String str) {
        JSONArray arr = new JSONArray();

        try {
            arr = jobj.getJSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                arr.put(jobj.getJSONObject(str));

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return arr;
    }

    /**
     * Falls back to getInt when the value is not a boolean, so a numeric 1 reads as true, while 0,
     * other numbers or a missing key (which getInt turns into -1) read as false.
     */
    public static boolean getBoolean(JSONObject jsonObj, String str) {
        try {
            return jsonObj.getBoolean(str);
        } catch (Exception e) {
            e.printStackTrace();
            int intValue = getInt(jsonObj, str);
            return intValue == 1;
        }
    }

    public static double getDouble(JSONObject jsonObj, String str) {
        double value = -1;
        try {
            value = jsonObj.getDouble(str);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }
        return value;
    }

    /**
     * Reads a double and narrows it to float, so digits beyond float precision are lost; failures
     * give -1.
     */
    public static float getFloat(JSONObject jsonObj, String str) {
        float value = -1;
        try {
            value = (float) jsonObj.getDouble(str);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }
        return value;
    }

    /**
     * Defaults to -1 on any exception, including a missing key or a value org.json cannot turn
     * into an int; getBoolean relies on that -1 to map a missing key to false.
     */
    public static int getInt(JSONObject jobj, String str) {
        int val = -1;

        try {
            val = jobj.getInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }

        return val;
    }

    /**
     * Same as getInt, but the fallback is 0, so an absent value reads as zero.
     */
    public static int getIntDefZero(JSONObject jobj, String str) {
        int val = 0;

        try {
            val = jobj.getInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }

        return val;
    }

    /**
     * An element that is not an object is kept as an empty object, so the list length equals the
     * array length; unparseable text gives an empty list.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(String arrstring) {
        try {
            JSONArray jsonArray = new JSONArray(arrstring);
            ArrayList<JSONObject> arraylist = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                arraylist.add(getObject(jsonArray, i));
            }

            return arraylist;

        } catch (JSONException e) {
            Log.e("Info", "error = " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    public static ArrayList<JSONObject> getJsonObjectsList(JSONArray jarray) {

        ArrayList<JSONObject> arraylist = new ArrayList<>(jarray.length());

        for (int i = 0; i < jarray.length(); i++) {
            arraylist.add(getObject(jarray, i));
        }

        return arraylist;
    }

    /**
     * Goes through getArray, so a key holding a single object gives a one-element list and a
     * missing key gives an empty list.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(JSONObject jobj, String str) {
        JSONArray jsonArray = getArray(jobj, str);
        ArrayList<JSONObject> arraylist = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            arraylist.add(getObject(jsonArray, i));
        }

        return arraylist;
    }

    public static Long getLong(JSONObject jobj, String str) {
        Long value = -1L;

        try {
            value = jobj.getLong(str);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }

        return value;
    }

    public static Long getLongDefZero(JSONObject jobj, String str) {
        Long value = 0L;

        try {
            value = jobj.getLong(str);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }

        return value;
    }

    /**
     * A missing key or a non-object value gives a new empty object that is not attached to jobj,
     * so writes to it do not reach the parent.
     */
    public static JSONObject getObject(JSONObject jobj, String str) {

        JSONObject obj = new JSONObject();

        try {
            obj = jobj.getJSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }

        return obj;
    }

    public static JSONObject getObject(JSONArray jarr, int index) {

        JSONObject obj = new JSONObject();

        try {
            obj = jarr.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Errors such as an index past the end give an empty string, and the index is logged in place
     * of a key.
     */
    public static String getString(JSONArray jar, int index) {
        String st = "";

        try {
            st = jar.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", "" + index);
        }

        return st;
    }

    /**
     * Stored text equal to null in any letter case, such as "NULL", is treated as absent and gives
     * the same empty string as a missing key.
     */
    public static String getString(JSONObject jobj, String str) {
        String st = "";

        try {
            String value = jobj.getString(str);
            if (value.toLowerCase().contentEquals("null")) {
                return st;
            } else {
                st = value;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }

        return st;
    }

    /**
     * An element that fails conversion to text is dropped, so the list can be shorter than the
     * array.
     */
    public static ArrayList<String> getStringList(JSONObject jobj, String str) {
        JSONArray jsonArray = getArray(jobj, str);

        ArrayList<String> arraylist = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                String s = jsonArray.getString(i);
                arraylist.add(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arraylist;
    }

    /**
     * True only when the key exists and its text is neither empty nor null; a key holding "" or
     * JSON null counts as absent.
     */
    public static boolean hasKey(JSONObject jobj, String key) {
        if (!jobj.has(key)) {
            return false;
        }
        String value = getString(jobj, key);
        return value.length() > 0 && !value.contentEquals("null");
    }

    /**
     * JSONObject.put returns the same object, so on success the caller gets jobj itself with the
     * field set; on failure a new empty object comes back instead of jobj.
     */
    public static JSONObject setInt(JSONObject jobj, String str, int val) {
        JSONObject obj = new JSONObject();

        try {
            obj = jobj.put(str, val);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", str);
        }

        return obj;
    }
}
