/*
 * Serialises any object to JSON with one shared, default-configured Gson instance.
 */
package com.pelrizo.droidlib.net.helper;

import com.google.gson.Gson;

/**
 * JSON 转换
 */
public class JsonHelper {
    private static final Gson GSON = new Gson();

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }
}
