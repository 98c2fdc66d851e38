/*
 * Holds one notice message entry: title, content, numeric type, a loosely typed object list, a
 * preview string and an unread count. NoticeMsgListener delivers lists of these beans.
 */
package com.ym.ecpark.logic.notice.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

import java.util.List;

public class NoticeMsgBean extends BaseBean {

    private String msgContent;
    private String msgTitle;
    /**
     * This code can be mapped with NoticeMsgType.parse, which returns null for codes without a
     * constant.
     */
    private int msgType;
    /**
     * Elements are typed Object, so each one must be type-checked and cast before use.
     */
    private List<Object> objectList;
    /**
     * Despite its name this is a String, and it has a getter but no setter.
     */
    private String previewList;
    private int unreadMsgNum;

    public String getMsgContent() {
        return msgContent;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public int getMsgType() {
        return msgType;
    }

    public List<Object> getObjectList() {
        return objectList;
    }

    public String getPreviewList() {
        return previewList;
    }

    public int getUnreadMsgNum() {
        return unreadMsgNum;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setObjectList(List<Object> objectList) {
        this.objectList = objectList;
    }

    public void setUnreadMsgNum(int unreadMsgNum) {
        this.unreadMsgNum = unreadMsgNum;
    }
}
