/*
 * Carries one push message in a form shared by every push channel: display text, the link and
 * parameter to open, numeric type codes and business identifiers. Channel receivers fill it
 * through setters. The key constants name the JSON or extra-map keys under which some fields
 * arrive, and Gson uses the same names through the annotations when the bean is serialized or
 * deserialized.
 */
package com.ym.ecpark.common.push.bean;

import com.google.gson.annotations.SerializedName;
import com.ym.ecpark.logic.base.bean.BaseBean;

public class PushMessageBean extends BaseBean {
    /**
     * These constants serve both as Gson field names and as lookup keys in the Xiaomi extra map,
     * so renaming one changes both the JSON format and that lookup.
     */
    public static final String KEY_TEMPLATE_ID = "type";
    public static final String KEY_MSG_TYPE = "type2";
    public static final String KEY_INTENT_URI = "intent_uri";
    public static final String KEY_INTENT_PARAM = "param";
    private String title;
    private String content;
    /**
     * The type codes are primitives, so when a source lacks the value the field stays 0, and a
     * real 0 cannot be told apart from a missing type.
     */
    @SerializedName(KEY_TEMPLATE_ID)
    private long templateId;
    @SerializedName(KEY_MSG_TYPE)
    private int msgType;
    @SerializedName(KEY_INTENT_URI)
    private String intentUri;
    @SerializedName(KEY_INTENT_PARAM)
    private String intentParam;
    private String sound;
    private String businessId;
    private String msgId;
    private String bizArgs;

    public String getBizArgs() {
        return bizArgs;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getContent() {
        return content;
    }

    public String getIntentParam() {
        return intentParam;
    }

    public String getIntentUri() {
        return intentUri;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getSound() {
        return sound;
    }

    public long getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setBizArgs(String bizArgs) {
        this.bizArgs = bizArgs;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIntentParam(String intentParam) {
        this.intentParam = intentParam;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Debug string for push logs; numeric fields print bare and string fields print quoted.
        return "PushMessageBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", templateId=" + templateId +
                ", msgType=" + msgType +
                ", intentUri='" + intentUri + '\'' +
                ", intentParam='" + intentParam + '\'' +
                ", sound='" + sound + '\'' +
                ", businessId='" + businessId + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }
}
