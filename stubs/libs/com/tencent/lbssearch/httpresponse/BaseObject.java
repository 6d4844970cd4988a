/* Stand-in for Tencent search (see lbssearch.TencentSearch). */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    public int status;
    public String message;
}
