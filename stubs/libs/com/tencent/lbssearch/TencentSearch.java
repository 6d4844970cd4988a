/*
 * Stand-in for Tencent search (in the map SDK, which needs Tencent's servers): answers from the
 * places of standin.Places. A keyword search lists the places whose title or address holds the
 * keyword within the radius, nearest first; a reverse lookup names the nearest place's area and
 * lists the places within 3 km as POIs. Answers come on the main thread.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.AdInfo;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.tools.net.http.HttpResponseListener;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import standin.Places;

public class TencentSearch {
    private static final int POI_RADIUS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void search(SearchParam param, HttpResponseListener listener) {
        SearchResultObject result = new SearchResultObject();
        result.data = new ArrayList<>();
        LatLng point = param.boundary.point;
        for (Places.Place place : Places.byDistance(point.latitude, point.longitude)) {
            boolean match = place.title.contains(param.keyword) || place.address.contains(param.keyword);
            if (match && Places.distance(place, point.latitude, point.longitude) <= param.boundary.radius) {
                SearchResultObject.SearchResultData data = new SearchResultObject.SearchResultData();
                // The id is the place's title here, not a POI id from the service, so two places
                // with one title share an id.
                data.id = place.title;
                data.title = place.title;
                data.address = place.address;
                data.latLng = new LatLng(place.lat, place.lng);
                data.ad_info = adInfo(place);
                result.data.add(data);
            }
        }
        result.count = result.data.size();
        answer(listener, result);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        LatLng at = param.location;
        List<Places.Place> places = Places.byDistance(at.latitude, at.longitude);
        if (places.isEmpty()) {
            // Here a missing or empty place file fails every reverse lookup with 404, while the
            // service looks the coordinate up itself.
            main.post(() -> listener.onFailure(404, "no place known", null));
            return;
        }
        Places.Place nearest = places.get(0);
        Geo2AddressResultObject object = new Geo2AddressResultObject();
        object.result = new Geo2AddressResultObject.ReverseAddressResult();
        object.result.ad_info = adInfo(nearest);
        object.result.address = nearest.province + nearest.city + nearest.district + nearest.address;
        object.result.pois = new ArrayList<>();
        if (param.poi) {
            for (Places.Place place : places) {
                double distance = Places.distance(place, at.latitude, at.longitude);
                if (distance <= POI_RADIUS) {
                    Poi poi = new Poi();
                    poi.id = place.title;
                    poi.title = place.title;
                    poi.address = place.address;
                    poi.latLng = new LatLng(place.lat, place.lng);
                    poi._distance = (float) distance;
                    object.result.pois.add(poi);
                }
            }
        }
        object.result.poi_count = object.result.pois.size();
        answer(listener, object);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void answer(HttpResponseListener listener, BaseObject object) {
        // The code is always 0, and the object's status and message stay unset instead of being
        // filled from a server reply.
        main.post(() -> listener.onSuccess(0, object));
    }

    private static AdInfo adInfo(Places.Place place) {
        AdInfo info = new AdInfo();
        info.province = place.province;
        info.city = place.city;
        info.district = place.district;
        return info;
    }
}
