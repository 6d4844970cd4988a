/*
 * Eagerly created singleton that BleTransferController consults on every call; nothing is sent or
 * subscribed until setBleDevice has run. The serial number starts as an empty string until
 * setSerialNumber is called.
 */
package com.melrirex.supper.basecommon.data;

import com.clj.fastble.data.BleDevice;

/**
 * 当前蓝牙会话：已连接的设备和它的序列号
 */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    private BleDevice bleDevice;
    private String serialNumber = "";

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * 忘记已连接的设备（序列号由调用方另行清空）
     */
    public void clearBle() {
        bleDevice = null;
    }
}
