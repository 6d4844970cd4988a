/* Stand-in for Tencent search's answer callback (see lbssearch.TencentSearch). */
package com.tencent.map.tools.net.http;

public interface HttpResponseListener<T> {
    void onSuccess(int statusCode, T object);

    void onFailure(int statusCode, String message, Throwable throwable);
}
