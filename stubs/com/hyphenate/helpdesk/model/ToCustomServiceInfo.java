// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.model.ToCustomServiceInfo); no registry serves it.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

/**
 * A request to be handed from the robot to a human agent, carried as "weichat.ctrlArgs" (the args
 * of the transfer button the request answers: id, label, serviceSessionId). It carries no
 * "ctrlType", so the request itself never shows as a transfer button.
 */
public class ToCustomServiceInfo extends Content {

    public ToCustomServiceInfo(JSONObject ctrlArgs) {
        super("ctrlArgs", ctrlArgs);
    }
}
