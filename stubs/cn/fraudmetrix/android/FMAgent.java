package cn.fraudmetrix.android;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the fraudmetrix device-fingerprint SDK (a hosted risk service that cannot be reached
 * here): onEvent() answers the device's "black box", a fingerprint id that stays the same for one
 * install (kept in the app's preferences); nothing is sent anywhere.
 */
public class FMAgent {

    private static final String PREFS = "fmagent";

    private static String blackBox;

    public static synchronized String onEvent() {
        if (blackBox == null) {
            Application app = ActivityThread.currentApplication();
            SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            blackBox = sp.getString("black_box", null);
            if (blackBox == null) {
                blackBox = "fm" + UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("black_box", blackBox).commit();
            }
        }
        return blackBox;
    }
}
