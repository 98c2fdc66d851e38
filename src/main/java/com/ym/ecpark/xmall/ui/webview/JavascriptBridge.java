/*
 * Receives action requests from page JavaScript through getActionInfo. It parses a JSON string and
 * passes its actionType, agreementId, data object and params string to the app's JavaScript
 * manager, along with the bridge's tag and observer. Both are read at dispatch time, so they
 * should be set before the page calls in.
 */
package com.ym.ecpark.xmall.ui.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ym.ecpark.logic.javascript.manager.JsActionListener;

import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptBridge {

    /**
     * Passed unchanged with every dispatch; 0 until setTag is called.
     */
    private int mTag;

    private JsActionListener observer;

    @JavascriptInterface
    public void getActionInfo(String json) {
        Logger.getInstance().log("xmall_webview", "JavascriptBridge getActionInfo json = " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(json);
            String actionType = object.optString("actionType");
            String agreementId = object.optString("agreementId");

            // Null when "data" is missing or not an object; missing strings come back as "".
            JSONObject jsonObject = object.optJSONObject("data");

            String params = object.optString("params");

            // Requests without actionType are dropped; e.g. {"data":{}} dispatches nothing.
            if (TextUtils.isEmpty(actionType)) {
                return;
            }

            AppContext.getInstance().getJavascriptManager().dispatchAction(mTag, observer, actionType, agreementId, jsonObject, params);

        } catch (JSONException e) {
            // Malformed JSON is logged and swallowed, so the page gets no error back.
            Logger.getInstance().error("xmall_webview", "==> 解析json失败 json = " + json);
            e.printStackTrace();
        }
    }

    public int getTag() {
        return mTag;
    }

    public void setObserver(JsActionListener o) {
        this.observer = o;
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }
}
