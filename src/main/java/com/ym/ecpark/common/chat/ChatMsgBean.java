/*
 * Holds one chat message as the list shows it: direction, robot flag, text or image data, send
 * status, upload progress, timestamp with its formatted label, and the raw SDK message.
 * ChatHelper.convertMessage fills it, ChatMsgCallback later updates its status and progress, and
 * ChatHelper.hideRepeatedTime may blank its time label.
 */
package com.ym.ecpark.common.chat;

import com.hyphenate.helpdesk.model.EvaluationInfo;
import com.ym.ecpark.logic.base.bean.BaseBean;

public class ChatMsgBean extends BaseBean {
    /**
     * Starts true; only convertMessage, on agent info with a real agent number, sets it false.
     */
    private boolean isRobot = true;
    private boolean isSend = false;
    private String meg = null;
    private MsgType msgType = null;
    private MsgStatus msgStatus = null;
    private long timestamp = 0;
    /**
     * Stays null until fillMsgTime runs; an empty string means the label is hidden because a close
     * earlier message already shows a time.
     */
    private String megTime = null;
    private CtrlArgs ctrlArgs = null;
    private EvaluationInfo evaluationInfo;
    /**
     * Set from the first argument of the SDK onProgress callback, with no range check.
     */
    private int progress; // 上传状态
    private String imageUrl = null;
    private String thumbnailUrl = null;
    private Object originalMeg = null; // 原始数据 Message 或者其他
    private int width = 0;
    private int height = 0;

    public CtrlArgs getCtrlArgs() {
        return ctrlArgs;
    }

    public EvaluationInfo getEvaluationInfo() {
        return evaluationInfo;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMeg() {
        return meg;
    }

    public String getMegTime() {
        return megTime;
    }

    public MsgStatus getMsgStatus() {
        return msgStatus;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    /**
     * Unchecked cast to the caller's type; ChatHelper.resendMessage needs the stored object to be
     * an SDK Message.
     */
    public <T> T getOriginalMeg() {
        return (T) originalMeg;
    }

    public int getProgress() {
        return progress;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRobot() {
        return isRobot;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setCtrlArgs(CtrlArgs ctrlArgs) {
        this.ctrlArgs = ctrlArgs;
    }

    public void setEvaluationInfo(EvaluationInfo evaluationInfo) {
        this.evaluationInfo = evaluationInfo;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMegTime(String megTime) {
        this.megTime = megTime;
    }

    /**
     * Writes the meg field, which getMeg returns.
     */
    public void setMsg(String meg) {
        this.meg = meg;
    }

    public void setMsgStatus(MsgStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public void setOriginalMeg(Object originalMeg) {
        this.originalMeg = originalMeg;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRobot(boolean robot) {
        isRobot = robot;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
