/*
 * Calls two WeChat HTTP endpoints asynchronously through OkHttp. fetchAccessToken gets a token,
 * stores it in the WeChatSdk singleton and, when given a bean, chains straight into
 * subscribeTemplate, which posts that bean as JSON. Both callbacks run on an OkHttp worker thread,
 * so every toast is posted to the main thread through TaskHelper. A non-zero errcode from the
 * subscribe call starts a new token fetch with no bean, which refreshes the stored token but does
 * not resend the subscription.
 */
package com.ym.ecpark.common.wechat;

import android.text.TextUtils;

import app.context.AppContextHolder;

import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.common.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信接口封装
 */

public class WeChatApi {
    /**
     * 使用系统默认的证书和主机名校验发起异步请求
     */
    private void executeWithTrust(Request request, Callback callback) {
        // A fresh builder is used for every request, so calls share no client configuration or
        // connection pool.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.build().newCall(request).enqueue(callback);
    }

    /**
     * 获取accessToken
     */
    public void fetchAccessToken(final String appId, final String secret, final WeChatBean subscribeBean) {
        // Missing credentials end the call silently, with no request, callback or toast.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secret)) {
            return;
        }
        String url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" +
                appId + "&secret=" + secret;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        executeWithTrust(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(AppContextHolder.getAppContext(), "网络异常!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the whole body, so it must come before close(); any
                // exception from close() is swallowed.
                String content = response.body().string();

                try {
                    response.close();
                } catch (Exception e) {
                }

                // An empty body returns without a toast, so the caller gets no sign that nothing
                // happened.
                if (TextUtils.isEmpty(content)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optString yields "" when the key is absent, as in an error reply.
                    // setAccessToken ignores "", and subscribeTemplate returns at its empty-token
                    // check, so such a reply changes nothing.
                    String accessToken = jsonObject.optString("access_token");

                    WeChatSdk.getInstance().setAccessToken(accessToken);

                    if (subscribeBean != null) {
                        // This runs on the OkHttp callback thread, so the subscribe request is
                        // queued from there.
                        subscribeTemplate(accessToken, subscribeBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(AppContextHolder.getAppContext(), "微信一次性订阅消息失败!");
                        }
                    });
                }
            }
        });
    }

    /**
     * 订阅一次性模版
     */
    public void subscribeTemplate(final String accessToken, final WeChatBean bean) {
        // An empty token or null bean returns before any request is built.
        if (TextUtils.isEmpty(accessToken) || bean == null) {
            return;
        }
        String url = "https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=" + accessToken;
        // The bean, including its nested data/content objects, becomes the raw JSON POST body.
        String oRootRequestEntityJson = JsonUtils.toJson(bean, WeChatBean.class);
        MediaType postType = MediaType.parse("application/json;charset=utf-8");
        RequestBody oRequestBody = RequestBody.create(postType, oRootRequestEntityJson);

        Request request = new Request.Builder()
                .url(url)
                .post(oRequestBody)
                .build();

        executeWithTrust(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(AppContextHolder.getAppContext(), "网络异常!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                try {
                    response.close();
                } catch (Exception e) {
                }

                if (TextUtils.isEmpty(content)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optInt returns 0 when errcode is missing, so a reply without that key is
                    // treated as success.
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode != 0) {
                        // 重置token并重新获取
                        WeChatSdk.getInstance().setAccessToken(null);
                        // The null bean means the fetch only refreshes the token held in
                        // WeChatSdk.
                        WeChatApi.this.fetchAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", null);

                        TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(AppContextHolder.getAppContext(), "微信一次性订阅消息失败!");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TaskHelper.execute(TaskHelper.THREAD_MAIN, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(AppContextHolder.getAppContext(), "微信一次性订阅消息失败!");
                        }
                    });
                }
            }
        });
    }
}
