/*
 * Static readers that each pull one typed value from a JSONObject and return a fixed fallback when
 * the key is absent or its value cannot be read as that type. The match, participant and result
 * classes build all their fields through them.
 */
package com.rensanor.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class provides some helper functions for easy parsing.
 */
public class ParserUtils {

    public static final String TAG = "ParserUtils";

    /**
     * A stored value of -1 reads the same as a missing key, and a null object throws
     * NullPointerException, which is not caught.
     */
    public static double getJSONDouble(JSONObject o, String key) {
        try {
            if (o.has(key)) {
                return o.getDouble(key);
            }
        } catch (JSONException e) {
        }
        return -1.0D;
    }

    public static String getJSONString(JSONObject o, String key) {
        try {
        	if (o.has(key)) {
        		return o.getString(key);
        	}
        } catch (JSONException e) {
        }
        return null;
    }

    public static long getJSONLong(JSONObject o, String key) {
        try {
        	if (o.has(key)) {
        		return o.getLong(key);
        	}
        } catch (JSONException e) {
        }
        return -1L;
    }
    
    public static boolean getJSONBoolean(JSONObject o, String key) {
        try {
            if (o.has(key)) {
                return o.getBoolean(key);
            }
        } catch (JSONException e) {
        }
        return false;
    }

}
