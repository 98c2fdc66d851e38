package com.ym.ecpark.logic.base.bean;

/**
 * What the response converters build from every reply: the code and message of the reply, and
 * its "data" text for the codes that carry content.
 */
public class BaseResponseBean extends BaseBean {
    private int code;
    private String msg;
    private String content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
