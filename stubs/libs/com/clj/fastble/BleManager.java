/*
 * Stand-in for FastBle (com.clj.fastble, not served): the Bluetooth stack the app drives, with
 * only the members the app calls. Bluetooth on/off goes through the platform BluetoothAdapter
 * (Robolectric's, in tests and the start runner).
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    @SuppressWarnings("MissingPermission")
    public void disableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            adapter.disable();
        }
    }
}
