/*
 * Reports either a loaded MsgBean list or an error code with message.
 */
package com.ym.ecpark.logic.notice.protocol;

import com.ym.ecpark.logic.notice.bean.MsgBean;

import java.util.List;

public interface MsgListCallback {
    void onMsgList(List<MsgBean> list);

    void onError(int errorCode, String errorMessage);
}
