/*
 * Wraps the platform WifiManager and ConnectivityManager behind one process-wide instance, which
 * takes the application context of each getInstance caller. A connection attempt builds a
 * WifiConfiguration with a quoted SSID, reuses the saved network id when that SSID is already
 * configured, enables the network and asks the system to reconnect. Results reach
 * OnWifiConnectListener through a receiver that registerBroadcastReceivers installs once per
 * application context. A connected network-state change reports the current SSID, and a supplicant
 * authentication error reports a failure. onDestroy unregisters the receiver and drops the
 * listener.
 */
package com.brinevan.softaplib.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 手机的 Wi-Fi：扫描结果、连接开放网络或路由器、当前连接，连接结果通过广播交给 OnWifiConnectListener
 */
public class WiFiManager {
    private static WiFiManager instance;

    private Context context;
    private Context registeredOn;
    private OnWifiConnectListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a listener is set or after onDestroy are ignored.
            if (listener == null) {
                return;
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected()) {
                    listener.onWiFiConnectSuccess(getConnectionInfo().getSSID());
                }
            } else if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                listener.onWiFiConnectFailure(getConnectionInfo().getSSID());
            }
        }
    };

    public static synchronized WiFiManager getInstance(Context context) {
        if (instance == null) {
            instance = new WiFiManager();
        }
        // Each caller's context is reduced to the application context, so the singleton never
        // keeps a caller's activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * ConnectivityManager 的当前网络已连通
     */
    public boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public WifiInfo getConnectionInfo() {
        return wifi().getConnectionInfo();
    }

    public List<ScanResult> getScanResults() {
        // Requests a new scan but returns the results the system holds now, without waiting for
        // that scan to finish.
        wifi().startScan();
        return wifi().getScanResults();
    }

    public void setOnWifiConnectListener(OnWifiConnectListener listener) {
        this.listener = listener;
    }

    public void registerBroadcastReceivers(Context context) {
        Context app = context.getApplicationContext();
        // Every component of the app maps to the same application context, so repeated calls share
        // one registration.
        if (registeredOn == app) {
            return;
        }
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        app.registerReceiver(receiver, filter);
        registeredOn = app;
    }

    public void onDestroy(Context context) {
        if (registeredOn != null) {
            // Unregisters from the context that was used for registration; the context argument is
            // not used.
            registeredOn.unregisterReceiver(receiver);
            registeredOn = null;
        }
        listener = null;
    }

    /**
     * 连接没有密码的网络（设备热点）
     */
    public boolean connectOpenNetwork(String ssid) {
        WifiConfiguration config = config(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return connect(config);
    }

    /**
     * 按扫描结果的加密方式连接路由器
     */
    public boolean connectAp(ScanResult scanResult, String password) {
        if (scanResult == null) {
            return false;
        }
        WifiConfiguration config = config(scanResult.SSID);
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        // Capabilities come from the scan: "[WPA2-PSK-CCMP][ESS]" contains PSK and takes the
        // preSharedKey branch, while a string with neither WEP nor PSK is treated as open and the
        // password is ignored.
        if (caps.contains("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // Quoted so the platform reads the secret as a text passphrase rather than a hex key.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else if (caps.contains("PSK")) {
            config.preSharedKey = "\"" + password + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return connect(config);
    }

    private static WifiConfiguration config(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // Saved networks keep SSIDs in quotes, so quoting here lets connect() match them with
        // equals: Home becomes "Home".
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    private boolean connect(WifiConfiguration config) {
        WifiManager wifi = wifi();
        int id = -1;
        List<WifiConfiguration> known = wifi.getConfiguredNetworks();
        if (known != null) {
            for (WifiConfiguration c : known) {
                // If several saved entries share the SSID, each one is updated and the id from the
                // last update is kept.
                if (config.SSID.equals(c.SSID)) {
                    config.networkId = c.networkId;
                    id = wifi.updateNetwork(config);
                }
            }
        }
        // -1 means either no saved entry matched or updateNetwork failed; in both cases the
        // network is added as new.
        if (id == -1) {
            id = wifi.addNetwork(config);
        }
        // Failure reports the quoted SSID built here, since there is no connection yet to read one
        // from.
        if (id == -1 || !wifi.enableNetwork(id, true)) {
            if (listener != null) {
                listener.onWiFiConnectFailure(config.SSID);
            }
            return false;
        }
        // true only means the reconnect request was accepted; the real outcome arrives later
        // through the receiver.
        return wifi.reconnect();
    }
}
