package com.galvofen.yintong.pay.utils;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the LianLian pay SDK's BaseHelper (see MobileSecurePayer): parses the pay result
 * string and shows a plain notice dialog.
 */
public class BaseHelper {

    /**
     * The result as a JSON object; an empty object when it is missing or not JSON.
     */
    public static JSONObject string2JSON(String str) {
        if (str != null) {
            try {
                return new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
