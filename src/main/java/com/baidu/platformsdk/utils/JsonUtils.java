package com.baidu.platformsdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Null-safe reads of server JSON: a missing key, a JSON null or a value of another type gives null.
 */
public class JsonUtils {

    /** The value as text (numbers and booleans too), or null when absent or JSON null. */
    public static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSONObject.NULL.
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        Object value = json.opt(key);
        // Non-string values come back as text: 5 gives "5", true gives "true", a nested object
        // gives its JSON text.
        return value == null ? null : value.toString();
    }

    public static String optString(JSONObject json, String key) {
        String value = getString(json, key);
        return value == null ? "" : value;
    }

    /** A number, or a text that parses as one; null otherwise. */
    public static Number getNumber(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                // Long is tried first so "42" stays integral. "4.5" falls through to Double, while
                // "" or "abc" give null.
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(text);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        // Booleans, arrays, objects and missing keys give null.
        return null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        // optJSONArray returns null when the value is not an array.
        return json == null || key == null ? null : json.optJSONArray(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONObject(key);
    }

    /** Parses bytes in the given charset into a JSONObject, JSONArray or plain value. */
    public static Object parse(byte[] data, String charset) throws Exception {
        // An unknown charset name throws UnsupportedEncodingException. Empty or malformed text
        // throws JSONException.
        return new JSONTokener(new String(data, charset)).nextValue();
    }
}
