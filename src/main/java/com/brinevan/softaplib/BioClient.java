/*
 * Keeps one TCP connection to a device's socket service. Each connect starts a thread that dials
 * and then reads until the stream ends, while writes go through a single-thread executor. Every
 * listener callback is posted to the main looper and runs only if the client is still open and the
 * posting thread's socket is still the current one, so a closed or replaced connection stops
 * reporting. setConnectAddress must come before connect. reconnect closes the current socket and
 * starts a fresh thread. disconnect also stops the writer, so later sendMsg calls do nothing.
 */
package com.brinevan.softaplib;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 连接设备热点上的 socket 服务（阻塞 IO）：连接、读数据都在工作线程，回调在主线程。
 * 设置项 superapp.device.ap（"主机:端口"）给出时，连它代替传入的地址。
 */
public class BioClient {
    private static final int CONNECT_TIMEOUT = 5000;

    private final IConnectListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private String ip;
    private int port;
    private volatile Socket socket;
    private volatile boolean closed;

    public BioClient(IConnectListener listener) {
        this.listener = listener;
    }

    public void setConnectAddress(String ip, int port) {
        // The property replaces both arguments and is split at the last colon, so "h:8080" gives h
        // and 8080; a non-numeric port throws NumberFormatException here.
        String mapped = System.getProperty("superapp.device.ap");
        if (mapped != null && mapped.contains(":")) {
            ip = mapped.substring(0, mapped.lastIndexOf(':'));
            port = Integer.parseInt(mapped.substring(mapped.lastIndexOf(':') + 1));
        }
        this.ip = ip;
        this.port = port;
    }

    public void connect() {
        // Cleared so a client that was disconnected can connect again and have its callbacks
        // delivered.
        closed = false;
        new Thread(this::run, "BioClient").start();
    }

    /**
     * 关掉旧连接再连一次
     */
    public void reconnect() {
        close();
        connect();
    }

    /**
     * 断开，之后不再回调
     */
    public void disconnect() {
        closed = true;
        close();
        writer.shutdown();
    }

    public void sendMsg(String msg) {
        // Read once so the write task uses the connection current at call time; with no socket yet
        // or after disconnect the message is dropped without notice.
        Socket s = socket;
        if (s == null || writer.isShutdown()) {
            return;
        }
        writer.execute(() -> {
            try {
                s.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private void run() {
        Socket s = new Socket();
        // Published before dialing so post() can tell this thread's callbacks apart from those of
        // a newer connection.
        socket = s;
        try {
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            post(listener::onConnectionFailed, s);
            return;
        }
        post(listener::onConnectionSuccess, s);
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                // Copied because the next read overwrites buffer before the main thread runs the
                // posted callback.
                byte[] data = Arrays.copyOf(buffer, n);
                post(() -> listener.onMessage(data), s);
            }
        } catch (IOException ignored) {
            // 连接断开
        }
        // Reached both when the peer ends the stream and when read fails, including after close()
        // on this socket; in that case socket no longer equals s, so the callback is dropped.
        post(listener::onConnectionFailed, s);
    }

    /**
     * 回调放到主线程；这个连接已关掉时不再回调
     */
    private void post(Runnable callback, Socket from) {
        main.post(() -> {
            if (!closed && socket == from) {
                callback.run();
            }
        });
    }

    private void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
