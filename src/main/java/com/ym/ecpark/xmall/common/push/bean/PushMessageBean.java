/*
 * Holds one push message in a single shape that every channel receiver fills from its own payload
 * format before handing it to PushManager; NotificationHelper.show reads its title, content,
 * sound, link and param to build a notification. Four fields carry Gson SerializedName keys taken
 * from the public constants, so Gson reads and writes them under those short names. The receivers
 * reuse the same constants as keys when reading raw payloads.
 */
package com.ym.ecpark.xmall.common.push.bean;

import com.google.gson.annotations.SerializedName;
import com.ym.ecpark.logic.base.bean.BaseBean;

public class PushMessageBean extends BaseBean {

    /**
     * The wire key for templateId is "type", while msgType uses "type2", so the two numeric fields
     * are easy to swap when reading payloads.
     */
    public static final String KEY_TEMPLATE_ID = "type";
    public static final String KEY_MSG_TYPE = "type2";
    public static final String KEY_INTENT_URI = "intent_uri";
    /**
     * "param" is also the Intent extra name under which the param is passed to MainActivity when a
     * notification is opened.
     */
    public static final String KEY_INTENT_PARAM = "param";

    private String title;

    private String content;

    @SerializedName(value = KEY_TEMPLATE_ID)
    private long templateId;

    @SerializedName(value = KEY_MSG_TYPE)
    private int msgType;

    @SerializedName(value = KEY_INTENT_URI)
    private String intentUri;

    @SerializedName(value = KEY_INTENT_PARAM)
    private String intentParam;

    /**
     * NotificationHelper only checks this for emptiness; the MiPush receiver never sets it, so it
     * stays null on that channel.
     */
    private String sound;

    private String businessId;

    private String msgId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getIntentUri() {
        return intentUri;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getIntentParam() {
        return intentParam;
    }

    public void setIntentParam(String intentParam) {
        this.intentParam = intentParam;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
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
