/*
 * Shares one Gson instance for three conversions: map to JSON, JSON to ResultData, and JSON to an
 * integer-to-integer map.
 */
package me.meia.meiaedu.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.bean.ResultData;

/**
 * gson的封装
 */

public class GsonUtils<T> {
    /**
     * Lets maps with non-string keys be written as arrays of key-value pairs instead of through
     * the keys' toString.
     */
    private static Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

    public static Gson getGson() {
        return  gson;
    }

    public static String mapToString(Map map){
        return gson.toJson(map);
    }

    public static ResultData StringToObject(String str){
        return gson.fromJson(str, ResultData.class);
    }

    public static Map<Integer, Integer> getPoints(String jsonString) {
        Map<Integer, Integer> points = new HashMap<>();
        // Gson reads JSON object keys as strings and converts them to Integer through the
        // TypeToken, so {"3":5} becomes the entry 3→5.
        points = gson.fromJson(jsonString, new TypeToken<Map<Integer, Integer>>(){}.getType());
        // nothing stored ("taskPoints" not fetched yet): an empty map, not null, for every caller
        return points == null ? new HashMap<>() : points;
    }
}
