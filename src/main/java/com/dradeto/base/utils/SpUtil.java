/*
 * Reads and writes boolean, int and string values in the private "config" SharedPreferences file;
 * the getters return the given default when a key is missing.
 */
package com.dradeto.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具，与登录页共用"config"文件
 */
public class SpUtil {

    private static SharedPreferences getSp(Context ctx) {
        return ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return getSp(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        // commit writes synchronously, blocking the calling thread until the write is done; its
        // success flag is ignored here and in the other put methods.
        getSp(ctx).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return getSp(ctx).getInt(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        getSp(ctx).edit().putInt(key, value).commit();
    }

    public static String getStr(Context ctx, String key, String defValue) {
        return getSp(ctx).getString(key, defValue);
    }

    public static void putStr(Context ctx, String key, String value) {
        getSp(ctx).edit().putString(key, value).commit();
    }
}
