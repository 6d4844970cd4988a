/*
 * Stand-in for FastBle (com.clj.fastble, not served): the Bluetooth stack the app drives and the
 * simulated peripherals around the phone, with only the members the app calls. Bluetooth on/off is
 * the platform BluetoothAdapter (Robolectric's). The peripherals come from the setting
 * superapp.ble.devices, "name|mac|serial" separated by ';'. A peripheral answers the frames
 * written to it by indication: the serial-number request 7B A6 00 21 with 7B A6 <len> <serial as
 * ASCII> <sum of the bytes before it>, any other frame with the frame itself. Callbacks come on
 * the main thread, as FastBle's do.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();
    private static final String DEFAULT_DEVICES = "MC-BLE01|A4:C1:38:00:00:01|SNBLE0000001";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BleGattCallback> connected = new LinkedHashMap<>();
    private final Map<String, BleIndicateCallback> indications = new LinkedHashMap<>();
    private final Map<String, BleDevice> devices = new LinkedHashMap<>();

    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        if (app != context) {
            // a new app process starts with no connections
            connected.clear();
            indications.clear();
            devices.clear();
        }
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

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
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

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("MissingPermission")
    public void disableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    /** The simulated peripherals in range, from the setting. */
    private synchronized Map<String, String> peripherals() {
        Map<String, String> serials = new LinkedHashMap<>();
        String setting = System.getProperty("superapp.ble.devices", DEFAULT_DEVICES);
        for (String entry : setting.split(";")) {
            String[] parts = entry.trim().split("\\|");
            if (parts.length == 3) {
                String mac = parts[1].trim().toUpperCase();
                if (!devices.containsKey(mac)) {
                    devices.put(mac, new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), parts[0].trim()));
                }
                serials.put(mac, parts[2].trim());
            }
        }
        return serials;
    }

    public void scan(BleScanCallback callback) {
        boolean enabled = isBlueEnable();
        main.post(() -> {
            callback.onScanStarted(enabled);
            List<BleDevice> found = new ArrayList<>();
            if (enabled) {
                for (String mac : peripherals().keySet()) {
                    BleDevice device = devices.get(mac);
                    found.add(device);
                    callback.onScanning(device);
                }
            }
            main.post(() -> callback.onScanFinished(found));
        });
    }

    public void cancelScan() {
        // the simulated scan answers at once and ends by itself
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        String key = mac == null ? "" : mac.toUpperCase();
        main.post(() -> {
            callback.onStartConnect();
            if (isBlueEnable() && peripherals().containsKey(key)) {
                connected.put(key, callback);
                callback.onConnectSuccess(devices.get(key), null, 0);
            } else {
                callback.onConnectFail(devices.get(key), new BleException("connect failed: " + mac));
            }
        });
        return null;
    }

    public boolean isConnected(BleDevice device) {
        return device != null && connected.containsKey(device.getMac());
    }

    public void disconnectAllDevice() {
        for (Map.Entry<String, BleGattCallback> entry : new ArrayList<>(connected.entrySet())) {
            connected.remove(entry.getKey());
            indications.remove(entry.getKey());
            BleDevice device = devices.get(entry.getKey());
            main.post(() -> entry.getValue().onDisConnected(true, device, null, 0));
        }
    }

    public void indicate(BleDevice device, String serviceUuid, String indicateUuid, BleIndicateCallback callback) {
        main.post(() -> {
            if (isConnected(device)) {
                indications.put(device.getMac(), callback);
                callback.onIndicateSuccess();
            } else {
                callback.onIndicateFailure(new BleException("device not connected"));
            }
        });
    }

    public boolean stopIndicate(BleDevice device, String serviceUuid, String indicateUuid) {
        return device != null && indications.remove(device.getMac()) != null;
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        main.post(() -> {
            if (!isConnected(device)) {
                callback.onWriteFailure(new BleException("device not connected"));
                return;
            }
            callback.onWriteSuccess(1, 1, data);
            byte[] reply = answer(peripherals().get(device.getMac()), data);
            BleIndicateCallback indication = indications.get(device.getMac());
            if (indication != null) {
                main.post(() -> indication.onCharacteristicChanged(reply));
            }
        });
    }

    /** What a peripheral indicates after a frame is written to it. */
    private static byte[] answer(String serial, byte[] frame) {
        boolean serialRequest = frame.length == 4 && (frame[0] & 0xFF) == 0x7B && (frame[1] & 0xFF) == 0xA6
                && frame[2] == 0 && (frame[3] & 0xFF) == 0x21;
        if (!serialRequest) {
            return frame.clone();
        }
        byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
        byte[] reply = new byte[sn.length + 4];
        reply[0] = 0x7B;
        reply[1] = (byte) 0xA6;
        reply[2] = (byte) sn.length;
        System.arraycopy(sn, 0, reply, 3, sn.length);
        int sum = 0;
        for (int i = 0; i < reply.length - 1; i++) {
            sum += reply[i] & 0xFF;
        }
        reply[reply.length - 1] = (byte) sum;
        return reply;
    }
}
