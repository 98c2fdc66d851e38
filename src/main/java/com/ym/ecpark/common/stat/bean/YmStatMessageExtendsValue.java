/*
 * Holds the extra fields attached to a statistics event about a message, such as its source, push
 * platform, business type, target and ids. The public constants give source and push-platform
 * strings, but the setters accept any string, so nothing here limits a field to those values. Only
 * pushPlatform carries a Gson name annotation; the other fields carry none.
 */
package com.ym.ecpark.common.stat.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YmStatMessageExtendsValue implements Serializable {
    //消息来源
    public static final String SOURCE_NOTIFICATION = "notification";
    /**
     * Like SOURCE_NOTIFICATION above, these source strings are all lowercase, unlike most of the
     * push-platform names below, so a check with String.equals must match case exactly.
     */
    public static final String SOURCE_LINK = "link";
    public static final String SOURCE_FORCE = "force";
    public static final String SOURCE_ACTIVITY = "activity";

    /**
     * Push-platform names for the pushPlatform field, with mixed case: "ios" is lowercase while
     * "Huawei" and "Xiaomi" are capitalized, so values have to be written exactly as declared.
     */
    public static final String PUSH_PLATFORM_HUAWEI = "Huawei";
    public static final String PUSH_PLATFORM_IOS = "ios";
    public static final String PUSH_PLATFORM_XIAOMI = "Xiaomi";
    public static final String PUSH_PLATFORM_JPUSH = "JPush";
    public static final String PUSH_PLATFORM_BAIDUYUN = "Baiduyun";

    private String source;
    /**
     * 业务id
     */
    private String businessId;
    /**
     * The annotation names the same key as the field, so the JSON key stays "pushPlatform" even if
     * the Java field is renamed.
     */
    @SerializedName("pushPlatform")
    private String pushPlatform;//推送平台
    /**
     * 消息业务类型
     */
    private String bizType;
    /**
     * 跳转目标
     */
    private String targetId;
    /**
     * Like the other fields, detailId is null until set, and toString prints it in single quotes.
     */
    private String detailId;
    /**
     * 当前入口业务标识
     */
    private String curEntryBizId;
    /**
     * 跳转目标url
     */
    private String curUrl;
    /**
     * 消息id
     */
    private String msgId;

    public String getBizType() {
        return bizType;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getCurEntryBizId() {
        return curEntryBizId;
    }

    public String getCurUrl() {
        return curUrl;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPushPlatform() {
        return pushPlatform;
    }

    public String getSource() {
        return source;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setCurEntryBizId(String curEntryBizId) {
        this.curEntryBizId = curEntryBizId;
    }

    public void setCurUrl(String curUrl) {
        this.curUrl = curUrl;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPushPlatform(String pushPlatform) {
        this.pushPlatform = pushPlatform;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        return "YmStatMessageExtendsValue{" +
                "source='" + source + '\'' +
                ", businessId='" + businessId + '\'' +
                ", pushPlatform='" + pushPlatform + '\'' +
                ", bizType='" + bizType + '\'' +
                ", targetId='" + targetId + '\'' +
                ", detailId='" + detailId + '\'' +
                ", curEntryBizId='" + curEntryBizId + '\'' +
                ", curUrl='" + curUrl + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }
}
