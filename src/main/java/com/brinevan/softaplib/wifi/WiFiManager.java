package com.brinevan.softaplib.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class WiFiManager {

    private static WiFiManager instance;

    private final Context context;

    private WiFiManager(Context context) {
        this.context = context;
    }

    public static synchronized WiFiManager getInstance(Context context) {
        if (instance == null) {
            instance = new WiFiManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 当前有可用的网络连接
     */
    public boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
