/*
 * Lenient readers for org.json objects. Each returns a fallback value instead of throwing when a
 * key is missing or unreadable, and logs the key at info level.
 */
package com.evvorix.plannotes.app;

import android.util.Log;

import org.json.JSONObject;

public final class JsonUtils {

    //================================================================================================
    // Make sure json values exist before trying to load them
    //================================================================================================
    public static Object getValue(JSONObject jsonObj, String fieldName) {
        // Returns the raw value, or null when the key is absent or jsonObj is null, because the
        // broad catch also swallows NullPointerException; callers must handle null.
        Object obj = null;
        try {
            obj = jsonObj.get(fieldName);
        } catch (Exception e) {
            Log.i("", "Error getting JSON value for key:" + fieldName);
        }
        return obj;
    }

    //================================================================================================
    // Return long value for key, or 0 if it cannot be read
    //================================================================================================
    public static Long getLong(JSONObject jsonObj, String fieldName) {
        // Falls back to 0 when the key is missing or cannot be read as a long, so a missing
        // timestamp and a real 0 look the same to the caller.
        Long val = 0L;
        try {
            val = jsonObj.getLong(fieldName);
        } catch (Exception e) {
            Log.i("", "Error getting JSON Long value for key:" + fieldName);
        }
        return val;
    }
}
