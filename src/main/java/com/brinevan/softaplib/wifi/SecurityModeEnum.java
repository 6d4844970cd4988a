package com.brinevan.softaplib.wifi;

/**
 * 配网参数配置
 */
public enum SecurityModeEnum {
    /**
     * 无加密
     */
    OPEN,
    /**
     * 使用WEP配网
     */
    WEP,
    /**
     * 使用WPA配网
     */
    WPA,
    /**
     * 使用WPA2配网
     */
    WPA2;
}
