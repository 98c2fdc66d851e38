/*
 * Receives JSON messages from page JavaScript through getActionInfo and passes each one, together
 * with this bridge's tag, to the app's JavaScript manager. Messages that are empty, malformed or
 * missing an actionType go no further.
 */
package com.ym.ecpark.xmall.ui.view.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JavascriptBridge {
    /**
     * Passed with every dispatched action so the manager can tell which bridge sent it; it stays 0
     * until setTag is called.
     */
    private int mTag;


    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    @JavascriptInterface
    public void getActionInfo(String json) {
        Logger.getInstance().log("xmall_webview", "JavascriptBridge getActionInfo json = " + json);
        if (TextUtils.isEmpty(json)) return;

        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);

            // Missing keys do not throw: optString gives an empty string and optJSONObject gives
            // null. For example, {"actionType":"share","params":"x"} dispatches "share" with null
            // data and "x".
            String actionType = jsonObject.optString("actionType");
            JSONObject data = jsonObject.optJSONObject("data");
            String value = jsonObject.optString("params");

            if (TextUtils.isEmpty(actionType)) return;

            AppContext.getInstance().getJavascriptManager().dispatchAction(mTag, actionType, data, value);
        } catch (JSONException e) {
            logging.ErrorLog.print("==> 解析json失败 json = " + json);
            e.printStackTrace();
        }
    }

}
