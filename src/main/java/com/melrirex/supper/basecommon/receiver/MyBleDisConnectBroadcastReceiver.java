package com.melrirex.supper.basecommon.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jeremyliao.liveeventbus.LiveEventBus;

import com.blankj.utilcode.util.LogUtils;
import com.melrirex.supper.basecommon.data.DataManager;

/**
 * 监听蓝牙开关状态及蓝牙断开的广播接收器.
 */
public class MyBleDisConnectBroadcastReceiver extends BroadcastReceiver {

    // log tag
    public String logTag = "MyBleDisConnectBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(logTag, "监听蓝牙断开的广播接收器---onReceive---");
        // A broadcast with no intent, or with no action, is only logged and then dropped.
        if (null == intent) {
            LogUtils.d(logTag, "监听蓝牙断开的广播接收器---  null == intent");
            return;
        }

        String action = intent.getAction();
        if (null == action) {
            LogUtils.d(logTag, "监听蓝牙断开的广播接收器---  null == intent.getAction()");
            return;
        }
        LogUtils.d(logTag, "监听蓝牙断开的广播接收器---  null == intent.getAction():" + action);
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The fallback 0 matches none of the state cases below, so a missing extra leads
                // to no action.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                LogUtils.d(logTag, "ACTION_STATE_CHANGED:" + state);
                switch (state) {
                    // STATE_OFF has no break on purpose. It falls through so that "off" and
                    // "turning off" both post the disconnect and forget the connected device.
                    case BluetoothAdapter.STATE_OFF:
                        // 蓝牙关闭
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // 正在关闭
                        LogUtils.d(logTag, "监听蓝牙断开的广播接收器---  BleManager.STATE_OFF（连接断开）");
                        // 蓝牙连接断开后，修改状态为断开
                        LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean.class).post(false);
                        // Runs after the disconnect is posted, so listeners are told before the
                        // connected device is forgotten.
                        DataManager.getInstance().clearBle();
                        break;
                    // Turning Bluetooth on also forgets the connected device, but nothing is posted
                    // on the bus.
                    case BluetoothAdapter.STATE_ON:
                        // 蓝牙开启
                        DataManager.getInstance().clearBle();
                        LogUtils.d(logTag, "监听蓝牙断开的广播接收器---  BleManager.BLE_ON（蓝牙连接正常）");
                        break;
                    default:
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                LogUtils.d(logTag, "ACTION_ACL_DISCONNECTED");
                // 蓝牙连接断开
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // With no device recorded as connected, an ACL disconnect is ignored.
                if (null != DataManager.getInstance().getBleDevice()) {
                    // 判断系统断开的mac和当前连接的蓝牙mac是否一致
                    if (bluetoothDevice.getAddress().equals(DataManager.getInstance().getBleDevice().getMac())) {
                        // 当前蓝牙未连接
                        LiveEventBus.get("BLE_STATUS_DISCONNECT", Boolean.class).post(false);
                    }
                }
                break;
            default:
        }
    }
}
