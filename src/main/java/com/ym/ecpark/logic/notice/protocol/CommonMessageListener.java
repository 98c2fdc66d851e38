/*
 * List form of the message callback. onMessagesLoaded receives the messages plus a separately
 * passed count that nothing here ties to the list size, and onError reports a code and text.
 */
package com.ym.ecpark.logic.notice.protocol;

import com.ym.ecpark.logic.notice.bean.CommonMessageBean;

import java.util.List;

public interface CommonMessageListener {

    void onError(int code, String errorMsg);

    void onMessagesLoaded(List<CommonMessageBean> messageList, int messageCount);

}
