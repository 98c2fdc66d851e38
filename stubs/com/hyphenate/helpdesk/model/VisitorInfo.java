// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.model.VisitorInfo); no registry serves it.
package com.hyphenate.helpdesk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visitor's details, carried as "weichat.visitor" of a message.
 */
public class VisitorInfo extends Content {

    VisitorInfo(JSONObject content) {
        super("visitor", content);
    }

    public VisitorInfo nickName(String nickName) {
        try {
            getContent().put("userNickname", nickName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
