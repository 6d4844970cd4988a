/* Stand-in for Tencent search (see lbssearch.TencentSearch). */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.AdInfo;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.Poi;

import java.util.List;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static final class ReverseAddressResult {
        public String address;
        public AdInfo ad_info;
        public int poi_count;
        public List<Poi> pois;
    }
}
