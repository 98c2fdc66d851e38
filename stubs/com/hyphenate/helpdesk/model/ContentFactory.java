// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.model.ContentFactory); no registry serves it.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class ContentFactory {

    /**
     * A null argument gives empty visitor details.
     */
    public static VisitorInfo createVisitorInfo(JSONObject content) {
        return new VisitorInfo(content);
    }
}
