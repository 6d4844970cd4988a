/*
 * Holds a Bluetooth device's display name, MAC address and an int status as plain fields with
 * getters and setters.
 */
package com.melrirex.supper.basecommon.bean;

/**
 * Ble 蓝牙设备.
 */
public class BleDeviceBean {

    private String bleName;

    private String mac;

    /**
     * Starts at 0 explicitly; no other status values are defined in this class.
     */
    private int status = 0;

    public String getBleName() {
        return bleName;
    }

    public String getMac() {
        return mac;
    }

    public int getStatus() {
        return status;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
