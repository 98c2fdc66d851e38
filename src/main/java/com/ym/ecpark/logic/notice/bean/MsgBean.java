/*
 * Holds one message entry in plain mutable fields: a type code, title, subtitle, content and an
 * unread count. The getters and setters copy values in and out with no checks. The MSG_TYPE
 * constants give the known type codes.
 */
package com.ym.ecpark.logic.notice.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class MsgBean extends BaseBean {
    public static final int MSG_TYPE_PROFIT = 1;
    public static final int MSG_TYPE_WITHDRAW = 2;
    public static final int MSG_TYPE_ORDER = 3;
    public static final int MSG_TYPE_UPDATE = 4;
    public static final int MSG_TYPE_NOTICE = 5;
    public static final int MSG_TYPE_PROMOTION = 7;
    /**
     * Lists each MSG_TYPE constant in declaration order. No constant has the value 6, so the codes
     * are not contiguous: enumerate them through this array rather than a range from 1 to 7.
     */
    public static final int[] MSG_TYPE_LIST = {
            MSG_TYPE_PROFIT, MSG_TYPE_WITHDRAW, MSG_TYPE_ORDER, MSG_TYPE_UPDATE, MSG_TYPE_NOTICE,
            MSG_TYPE_PROMOTION
    };

    /**
     * Any int is accepted, including codes outside MSG_TYPE_LIST; the default 0 matches no
     * constant.
     */
    private int msgType;
    private String msgTitle;
    private String msgContent;
    private String msgSubTitle;
    private int unreadMsgNum;

    public int getUnreadMsgNum() {
        return unreadMsgNum;
    }

    public void setUnreadMsgNum(int unreadMsgNum) {
        this.unreadMsgNum = unreadMsgNum;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgSubTitle() {
        return msgSubTitle;
    }

    public void setMsgSubTitle(String msgSubTitle) {
        this.msgSubTitle = msgSubTitle;
    }

    @Override
    public String toString() {
        // String concatenation renders unset string fields as the text null.
        return "MsgBean{" +
                "msgType=" + msgType +
                ", msgTitle='" + msgTitle + '\'' +
                ", msgContent='" + msgContent + '\'' +
                ", msgSubTitle='" + msgSubTitle + '\'' +
                ", unreadMsgNum=" + unreadMsgNum +
                '}';
    }
}
