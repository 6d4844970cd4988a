package com.brinevan.softaplib.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Wi-Fi helper of the soft-AP library; here only whether the phone has a working network.
 */
public class WiFiManager {

    private final Context context;

    private WiFiManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WiFiManager getInstance(Context context) {
        return new WiFiManager(context);
    }

    public boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
