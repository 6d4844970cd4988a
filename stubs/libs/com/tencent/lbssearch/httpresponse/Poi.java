/* Stand-in for Tencent search (see lbssearch.TencentSearch). */
package com.tencent.lbssearch.httpresponse;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Poi {
    public String id;
    public String title;
    public String address;
    public LatLng latLng;
    public float _distance;
}
