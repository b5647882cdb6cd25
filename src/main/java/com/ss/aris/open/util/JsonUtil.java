package com.ss.aris.open.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Objects to JSON and back, with Gson.
 */
public class JsonUtil {

    /**
     * One shared Gson instance; Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return null when the text is no such JSON
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
