/*
 * Holds the raw ctrlArgs JSON of a control message and its label text, as filled by
 * ChatHelper.convertMessage; getArgs gives the whole object for reading further keys.
 */
package com.ym.ecpark.common.chat;

import org.json.JSONObject;

public class CtrlArgs {
    private JSONObject args = null;
    private String label = null;

    public CtrlArgs() {

    }


    public String getLabel() {
        return label;
    }


    public JSONObject getArgs() {
        return args;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setArgs(JSONObject args) {
        this.args = args;
    }

    public void setId(String id) {
    }

    public void setServiceSessionId(String sessionId) {
    }
}
