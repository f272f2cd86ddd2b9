package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the UMeng analytics SDK (a hosted service that cannot be reached here): it records
 * the events and page visits the app reports, in memory, instead of sending them.
 */
public class MobclickAgent {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> pages = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId);
    }

    public static void onPageStart(String page) {
        pages.add(page);
    }

    public static void onPageEnd(String page) {
        pages.remove(page);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /**
     * The event ids recorded so far, oldest first.
     */
    public static List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    /**
     * The pages started and not yet ended.
     */
    public static List<String> getOpenPages() {
        return new ArrayList<String>(pages);
    }
}
