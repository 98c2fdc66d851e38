/*
 * Reports either an error code with text or the loaded list of NoticeMsgBean entries.
 */
package com.ym.ecpark.logic.notice.protocol;

import com.ym.ecpark.logic.notice.bean.NoticeMsgBean;

import java.util.List;

public interface NoticeMsgListener {
    void onError(int code, String errorMsg);

    void onMsgListLoaded(List<NoticeMsgBean> noticeList);
}
