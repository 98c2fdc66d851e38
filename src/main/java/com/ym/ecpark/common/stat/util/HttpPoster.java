/*
 * Sends a JSON string as an asynchronous POST through OkHttp and its instrumentation wrapper. Each
 * call builds a fresh client with 30-second read, write and connect timeouts. The result reaches
 * the caller only through the given Callback.
 */
package com.ym.ecpark.common.stat.util;

import android.text.TextUtils;

import com.albetor.sdk.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.OkHttp3Instrumentation;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@Instrumented
public class HttpPoster {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");

    public static void postJson(String url, String json, Callback callback) {
        // An empty url or json returns silently, and the callback is never invoked.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
            return;
        }

        //创建一个OkHttpClient对象
        OkHttpClient.Builder builder = OkHttp3Instrumentation.newOkHttpClientBuilder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);


        // The media type declares UTF-8, so json is encoded as UTF-8 bytes.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        //创建一个Request
        final Request request = new Request.Builder()
                .url(url)
                .post(body)//post请求，添加携带参数
                .build();

        //创建一个Call
        OkHttpClient client = builder.build();
        // client is always an OkHttpClient, so the instrumented newCall branch is the one taken.
        Call call = client instanceof OkHttpClient ? OkHttp3Instrumentation.newCall((OkHttpClient) client, request) : client.newCall(request);
        //加入调度，执行网络请求
        call.enqueue(callback);
    }
}
