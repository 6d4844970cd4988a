/*
 * Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode, not served): the camera scanner
 * view, with only the members the app calls. There is no camera on the host: the frame the
 * camera sees is the image file named by the setting superapp.camera.frame, read again every
 * 500 ms while recognition is on. A code found is handed to the delegate on the main thread once,
 * and recognition stops, as the library does; decodeQRCode(path) decodes an image file.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    private static final long FRAME_INTERVAL = 500;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable spot = this::spotFrame;
    private Delegate delegate;
    private boolean previewing;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** The text of the code in an image file, or null. */
    protected abstract String decode(String path);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        previewing = true;
    }

    public void stopCamera() {
        spotting = false;
        previewing = false;
        main.removeCallbacks(spot);
    }

    public void startSpot() {
        startCamera();
        spotting = true;
        main.removeCallbacks(spot);
        main.post(spot);
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void openFlashlight() {
        // the host has no torch
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public void decodeQRCode(String path) {
        String result = decode(path);
        main.post(() -> {
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(result);
            }
        });
    }

    private void spotFrame() {
        if (!spotting || !previewing) {
            return;
        }
        String frame = System.getProperty("superapp.camera.frame");
        String result = frame == null ? null : decode(frame);
        if (result == null) {
            main.postDelayed(spot, FRAME_INTERVAL);
        } else if (delegate != null) {
            spotting = false;
            delegate.onScanQRCodeSuccess(result);
        }
    }
}
