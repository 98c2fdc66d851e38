package com.ym.ecpark.logic.javascript.manager;

import org.json.JSONObject;

/**
 * H5交互回调定义
 */
public interface JsActionListener {

    /**
     * H5交互
     */
    void onAction(int bridgeTag, String action, String agreementId, JSONObject data, String params);
}
