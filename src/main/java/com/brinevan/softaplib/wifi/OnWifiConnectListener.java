package com.brinevan.softaplib.wifi;

/**
 * Wi-Fi 连接结果，在主线程回调
 */
public interface OnWifiConnectListener {

    /**
     * 手机连上了一个 Wi-Fi（不一定是要连的那个），ssid 带引号
     */
    void onWiFiConnectSuccess(String ssid);

    void onWiFiPreConnect(boolean isEnd);

    /**
     * 连接失败，参数是网络的 ssid
     */
    void onWiFiConnectFailure(String ssid);
}
