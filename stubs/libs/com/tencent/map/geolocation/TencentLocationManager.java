/*
 * Stand-in for the Tencent location SDK (served only in an old version without the privacy call,
 * and it needs native code and Tencent's servers). The fix is the configured position
 * (standin.Places.here()); its province, city and district are those of the nearest known place.
 * Without consent (setUserAgreePrivacy) or without a position, listeners get error 1.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.Places;

public final class TencentLocationManager {

    private static TencentLocationManager instance;
    private static boolean agreed;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TencentLocationListener> listeners = new ArrayList<>();

    public static void setUserAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        new Handler(looper == null ? Looper.getMainLooper() : looper).post(() -> deliver(listener));
        return 0;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        listeners.add(listener);
        // Posts a single fix and ignores the request's interval, unlike the SDK, which keeps
        // reporting at that interval until removeUpdates.
        handler.post(() -> {
            if (listeners.contains(listener)) {
                deliver(listener);
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }

    private static void deliver(TencentLocationListener listener) {
        double[] here = Places.here();
        if (!agreed || here == null) {
            listener.onLocationChanged(null, 1, "no location");
            return;
        }
        Places.Place place = Places.nearest(here[0], here[1]);
        listener.onLocationChanged(new Fix(here[0], here[1], place), 0, "ok");
    }

    private static final class Fix implements TencentLocation {
        private final double lat;
        private final double lng;
        private final Places.Place place;

        Fix(double lat, double lng, Places.Place place) {
            this.lat = lat;
            this.lng = lng;
            this.place = place;
        }

        @Override public double getLatitude() { return lat; }
        @Override public double getLongitude() { return lng; }
        @Override public String getProvince() { return place == null ? null : place.province; }
        @Override public String getCity() { return place == null ? null : place.city; }
        @Override public String getDistrict() { return place == null ? null : place.district; }

        @Override
        public String toString() {
            return "Fix(" + lat + "," + lng + " " + getCity() + ")";
        }
    }
}
