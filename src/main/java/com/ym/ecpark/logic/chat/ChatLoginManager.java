/*
 * Fetches the chat login details from the server and passes the parsed result to a callback
 * supplied by the caller. requestChatLogin builds an empty JSON body, creates the IChatLogin
 * service and enqueues the call. The listener then either parses the raw response string into
 * ChatLoginInfo or forwards the network error's code and message.
 */
package com.ym.ecpark.logic.chat;

import android.text.TextUtils;

import com.ym.ecpark.common.utils.JsonUtils;
import com.ym.ecpark.logic.chat.bean.ChatLoginInfo;
import com.ym.ecpark.logic.chat.protocol.ChatLoginCallback;
import com.ym.ecpark.logic.chat.protocol.IChatLogin;

import app.network.retrofit.NetworkError;
import app.network.retrofit.NetworkListener;
import app.net.ApiLogic;

public class ChatLoginManager extends ApiLogic {

    public void requestChatLogin(final ChatLoginCallback callback) {
        String body = buildJsonBody(null);
        IChatLogin service = createDefaultService(IChatLogin.class);
        enqueue(service.getChatLoginInfo(body), new NetworkListener() {
            @Override
            public void onMessage(String s) {
                // If the response is null or empty, the method returns here without calling the
                // callback, so neither onSuccess nor onFailure runs.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // The parsed object goes to onSuccess without a null check; only a null callback
                // is skipped.
                ChatLoginInfo loginInfo = JsonUtils.fromJson(s, ChatLoginInfo.class);
                if (null != callback) {
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onError(NetworkError networkError) {
                if (null != callback) {
                    callback.onFailure(networkError.getErrorCode(), networkError.getErrorMessage());
                }
            }
        });
    }
}
