package com.alsavo.cropproduct.alsavo_frame.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns JSON text into maps of strings. Every value comes back as a string: numbers and booleans
 * as their text, nested objects and arrays as their JSON text (to be parsed again), JSON null as
 * "". Null, empty or invalid input gives an empty map or list.
 */
public class JSONUtils {

    public static Map<String, String> parseKeyAndValueToMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.trim().length() == 0) {
            return map;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return map;
        }
    }

    public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String jsonArray) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        if (jsonArray == null || jsonArray.trim().length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                list.add(object == null ? new HashMap<String, String>() : toMap(object));
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return list;
    }

    private static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value == null || value == JSONObject.NULL) {
                map.put(key, "");
            } else {
                map.put(key, value.toString());
            }
        }
        return map;
    }
}
