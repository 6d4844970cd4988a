/*
 * Main-thread callbacks that BioClient posts for a single connection.
 */
package com.brinevan.softaplib;

/**
 * BioClient 的回调，都在主线程
 */
public interface IConnectListener {

    void onConnectionSuccess();

    void onConnectionFailed();

    /**
     * 一次读到的数据
     */
    void onMessage(byte[] data);
}
