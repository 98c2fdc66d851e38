// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.model.Content); no registry serves it.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

/**
 * A named JSON part of a message's "weichat" attribute; Message.addContent files it under its name.
 */
public class Content {
    private final String name;
    private final JSONObject content;

    Content(String name, JSONObject content) {
        this.name = name;
        this.content = content == null ? new JSONObject() : content;
    }

    public String name() {
        return name;
    }

    public JSONObject getContent() {
        return content;
    }
}
