/*
 * Stand-in for the Tencent map SDK's map (see SupportMapFragment): keeps the camera position; a
 * move sets it and reports the change to the listener.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class TencentMap {
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(), 16f, 0f, 0f);
    private OnCameraChangeListener listener;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (listener != null) {
            listener.onCameraChange(cameraPosition);
            listener.onCameraChangeFinished(cameraPosition);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }
}
