/*
 * Holds one Retrofit instance built for the current base address and rebuilds it whenever
 * Constant's address changes. Its OkHttp client uses 15-second connect and read timeouts. An
 * interceptor reads the stored user token on each request and adds it as a header only when it is
 * not empty.
 */
package com.melrirex.base.network;

import com.melrirex.base.utils.SpUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口：RetrofitManager.INSTANCE.createService(XxxApiService.class)，
 * 登录后每个请求带上 token 请求头
 */
public enum RetrofitManager {
    INSTANCE;

    private Retrofit retrofit;
    private String baseUrl;

    public <T> T createService(Class<T> service) {
        return getRetrofit().create(service);
    }

    private synchronized Retrofit getRetrofit() {
        // Retrofit needs a base URL ending in '/', so the slash that API_SERVICE trimmed is put
        // back once.
        String url = Constant.INSTANCE.getAPI_SERVICE() + "/";
        // A changed property takes effect on the next createService; services created earlier keep
        // the old address.
        if (retrofit == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        // Read per request, so logging in or out applies to the next call without
                        // rebuilding the client.
                        String token = SpUtil.INSTANCE.get("user_token", "");
                        if (!token.isEmpty()) {
                            builder.header("token", token);
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }
}
