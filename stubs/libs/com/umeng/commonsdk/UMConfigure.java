/*
 * Stand-in for Umeng's statistics SDK (a tracking service; the served package's classes fail the
 * JVM's bytecode verifier under Robolectric): remembers the app key it was given, sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static boolean initialized;

    public static void preInit(Context context, String key, String channel) {
        appKey = key;
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        appKey = key;
        initialized = true;
    }

    public static boolean isInit() {
        return initialized;
    }
}
