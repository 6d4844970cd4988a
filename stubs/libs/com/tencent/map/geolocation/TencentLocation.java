/* Stand-in for the Tencent location SDK (see README and standin.Places). */
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getProvince();

    String getCity();

    String getDistrict();
}
