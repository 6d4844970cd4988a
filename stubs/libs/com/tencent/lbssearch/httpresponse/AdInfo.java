/* Stand-in for Tencent search (see lbssearch.TencentSearch). */
package com.tencent.lbssearch.httpresponse;

public class AdInfo {
    public String province;
    public String city;
    public String district;
}
