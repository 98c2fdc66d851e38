// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.model.MessageHelper); no registry serves it.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the kefu parts of a message's attributes. The stand-in's layout: "weichat.agent" (the
 * answering agent, "agentNumber" empty for the robot), "weichat.ctrlType" with "weichat.ctrlArgs"
 * (a survey when the type is "enquiry") and "msgtype.articles" (article cards).
 */
public class MessageHelper {

    public static Content getAgentInfo(Message message) {
        JSONObject weichat = message.getJSONObjectAttribute("weichat");
        JSONObject agent = weichat == null ? null : weichat.optJSONObject("agent");
        return agent == null ? null : new Content("agent", agent);
    }

    public static EvaluationInfo getEvalRequest(Message message) {
        JSONObject weichat = message.getJSONObjectAttribute("weichat");
        if (weichat == null || !"enquiry".equals(weichat.optString("ctrlType"))) {
            return null;
        }
        return new EvaluationInfo(weichat.optJSONObject("ctrlArgs"));
    }

    public static ArticlesInfo getArticlesMessage(Message message) {
        JSONObject msgtype = message.getJSONObjectAttribute("msgtype");
        JSONArray articles = msgtype == null ? null : msgtype.optJSONArray("articles");
        return articles == null ? null : new ArticlesInfo(articles);
    }
}
