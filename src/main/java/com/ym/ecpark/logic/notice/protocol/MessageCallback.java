/*
 * Receives a message load's progress state and its two result kinds, MsgBean and CommonMessageBean
 * lists, through separate methods.
 */
package com.ym.ecpark.logic.notice.protocol;

import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.logic.notice.bean.MsgBean;

import java.util.List;

public interface MessageCallback {
    void onLoadingChanged(boolean inProgress);

    void onMsgLoaded(List<MsgBean> list);

    void onCommonMessages(List<CommonMessageBean> list);
}
