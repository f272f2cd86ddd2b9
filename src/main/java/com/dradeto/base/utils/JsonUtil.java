/*
 * Wraps one shared Gson instance for parsing JSON into beans and writing maps as JSON.
 */
package com.dradeto.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

/**
 * Json解析工具
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * 解析失败或json为空时返回null
     */
    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String parseMapToJson(Map<?, ?> map) {
        return gson.toJson(map);
    }
}
