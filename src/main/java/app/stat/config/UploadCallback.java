/*
 * Handles the HTTP result of a batch upload started by StatImpl.uploadCachedItems. A transport
 * failure or a non-200 HTTP status is reported through notifyFailure. An HTTP 200 whose JSON body
 * also has code 200 posts UploadSuccessRunnable to the worker thread. Any other body code is
 * reported as a failure with the body's message.
 */
package app.stat.config;

import android.text.TextUtils;

import com.ym.ecpark.common.stat.util.Logger;
import com.ym.ecpark.common.stat.util.JsonUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class UploadCallback implements Callback {

    final StatImpl statImpl;
    final StatCallback callback;
    /**
     * Raw lists: the cache beans read from the database, and the items converted from them for
     * this upload.
     */
    final List cachedItems;
    final List items;
    final String uploadUrl;

    UploadCallback(StatImpl statImpl, StatCallback callback, List cachedItems, List items, String uploadUrl) {
        this.statImpl = statImpl;
        this.callback = callback;
        this.cachedItems = cachedItems;
        this.items = items;
        this.uploadUrl = uploadUrl;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.error("YmStatImpl onFailure e = " + e);
        // Transport errors are reported with the fixed code 2000.
        statImpl.notifyFailure(2000, "网络错误", callback);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // A null response, or a null or empty body on HTTP 200, ends the call without notifying
        // anyone.
        if (response == null) {
            return;
        }

        if (response.code() == 200) {
            // 请求成功
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                return;
            }
            String platformdata = responseBody.string();
            Logger.info("YmStatImpl onResponse upload success response = " + platformdata);

            if (TextUtils.isEmpty(platformdata)) {
                return;
            }

            int code = JsonUtils.getInt(platformdata, "code");
            String message = JsonUtils.getString(platformdata, "message");

            if (code == 200) {
                statImpl.workHandler.post(new UploadSuccessRunnable(this));
            } else {
                statImpl.notifyFailure(code, message, callback);
            }

        } else {
            Logger.error("YmStatImpl upload onResponse code = " + response.code() + " message = " + response.message());
            statImpl.notifyFailure(response.code(), response.message(), callback);
            // Only this branch closes the response; the success path consumes the body with
            // string().
            response.close();
        }
    }
}
