/*
 * Stand-in for Umeng's statistics SDK (see UMConfigure): keeps the events the app reports in
 * memory, sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static PageMode pageMode = PageMode.AUTO;
    private static final List<String> EVENTS = new ArrayList<>();

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static List<String> getEvents() {
        return EVENTS;
    }
}
