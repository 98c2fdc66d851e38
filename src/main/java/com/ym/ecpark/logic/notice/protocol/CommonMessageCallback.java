/*
 * Callback for a single message request: either onError with a code and text, or onMessage with
 * one CommonMessageBean.
 */
package com.ym.ecpark.logic.notice.protocol;

import com.ym.ecpark.logic.notice.bean.CommonMessageBean;

public interface CommonMessageCallback {

    void onError(int code, String errorMsg);

    void onMessage(CommonMessageBean messageBean);

}
