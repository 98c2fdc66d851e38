/*
 * Models one notification message whose fields a JSON library can fill or a stored row can supply.
 * Gson maps the JSON key "type2" onto msgType; every other field uses its own name. The
 * constructor with arguments takes thirteen stored columns and leaves profit, businessId and
 * bizArgs null. readStatus holds one of the two status constants. Apart from bizArgs, every field
 * has a setter, so callers can also build a message piece by piece.
 */
package com.ym.ecpark.logic.notice.bean;

import com.google.gson.annotations.SerializedName;
import com.ym.ecpark.logic.base.bean.BaseBean;

import java.util.Map;

/**
 * 通用消息类
 */
public class CommonMessageBean extends BaseBean {
    /**
     * readStatus values; compare getReadStatus() against these rather than against bare numbers.
     */
    public static final int STATUS_UNREAD = 0;// 未读
    public static final int STATUS_HAVE_READ = 1;// 已读

    /**
     * Treated as the message's unique key; the class itself does not check that it is unique.
     */
    private String msgId;// 消息ID(唯一)
    private int readStatus;// 是否已读  0:未读 1:已读
    private int channelMark;// 渠道标识
    /**
     * With Gson, only the JSON key "type2" fills msgType; a key named "msgType" is not bound to
     * this field.
     */
    @SerializedName(value = "type2")
    private int msgType;// 消息类型
    private String title;// 标题
    private String templateId;// 消息模板ID（自定义消息，该字段无值）
    private String userId;// 用户ID（全局消息，该字段无值）
    private int target;// 点击事件
    private String msgContent;// 消息内容
    private long createTime;// 创建时间
    private String targetUrl;// 目标地址
    private String imgUrl;// 图片
    private String targetUrlParam;//目标地址请求参数
    private String profit;// 收益金额
    private String businessId;//业务Id
    /**
     * Has a getter but no setter in this class, so an instance built by either constructor keeps
     * it null.
     */
    private Map<String,String> bizArgs;//消息模板参数map

    /**
     * Leaves every field at its default: ints are 0, so readStatus already equals STATUS_UNREAD;
     * strings and bizArgs are null.
     */
    public CommonMessageBean() {
    }

    /**
     * The stored columns, in CommonMessageBeanDao's column order.
     */
    public CommonMessageBean(String msgId, int readStatus, int channelMark, int msgType, String title,
                             String templateId, String userId, int target, String msgContent, long createTime,
                             String targetUrl, String imgUrl, String targetUrlParam) {
        // The arguments are copied one to one into the fields of the same names, in parameter
        // order. profit, businessId and bizArgs are not parameters, so they stay null until the
        // setters or deserialization fill them.
        this.msgId = msgId;
        this.readStatus = readStatus;
        this.channelMark = channelMark;
        this.msgType = msgType;
        this.title = title;
        this.templateId = templateId;
        this.userId = userId;
        this.target = target;
        this.msgContent = msgContent;
        this.createTime = createTime;
        this.targetUrl = targetUrl;
        this.imgUrl = imgUrl;
        this.targetUrlParam = targetUrlParam;
    }

    /**
     * May return null; callers that look up template parameters should check before reading from
     * the map.
     */
    public Map<String,String> getBizArgs() {
        return bizArgs;
    }

    public String getBusinessId() {
        return businessId;
    }

    public int getChannelMark() {
        return channelMark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getProfit() {
        return profit;
    }

    /**
     * Returns 0 for unread and 1 for read; the field is an int, so any other number set by a
     * caller or by JSON is passed through unchanged.
     */
    public int getReadStatus() {
        return readStatus;
    }

    public int getTarget() {
        return target;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTargetUrlParam() {
        return targetUrlParam;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setChannelMark(int channelMark) {
        this.channelMark = channelMark;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    /**
     * No check that the value is STATUS_UNREAD or STATUS_HAVE_READ.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTargetUrlParam(String targetUrlParam) {
        this.targetUrlParam = targetUrlParam;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints all sixteen fields, including bizArgs through the map's own toString; a null map
        // prints as null.
        return "CommonMessageBean{" +
                "msgId='" + msgId + '\'' +
                ", readStatus=" + readStatus +
                ", channelMark=" + channelMark +
                ", msgType=" + msgType +
                ", title='" + title + '\'' +
                ", templateId='" + templateId + '\'' +
                ", userId='" + userId + '\'' +
                ", target=" + target +
                ", msgContent='" + msgContent + '\'' +
                ", createTime=" + createTime +
                ", targetUrl='" + targetUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", targetUrlParam='" + targetUrlParam + '\'' +
                ", profit='" + profit + '\'' +
                ", businessId='" + businessId + '\'' +
                ", bizArgs=" + bizArgs +
                '}';
    }
}
