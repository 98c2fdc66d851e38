/*
 * Wraps a list of notices in a response bean. Each NoticeBean pairs a msgType string with a
 * NoticeMsg. NoticeMsg declares no fields, so it carries no data. msgList has only a getter, so it
 * stays null unless deserialization fills it.
 */
package com.ym.ecpark.logic.notice.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;
import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import java.util.List;

public class NoticeListInfo extends BaseResponseBean {

    private List<NoticeBean> msgList;

    public List<NoticeBean> getMsgList() {
        return msgList;
    }

    public static class NoticeBean extends BaseBean {

        private NoticeMsg msg;
        private String msgType;

        public NoticeMsg getMsg() {
            return msg;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsg(NoticeMsg msg) {
            this.msg = msg;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }
        public static class NoticeMsg {

        }
    }
}
