// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.model.EvaluationInfo); no registry serves it.
package com.hyphenate.helpdesk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent's satisfaction survey, read from "weichat.ctrlArgs" of a message whose
 * "weichat.ctrlType" is "enquiry": {"degrees": [{"name": ...}, ...]}.
 */
public class EvaluationInfo {
    private List<Degree> degreeList;

    EvaluationInfo(JSONObject ctrlArgs) {
        JSONArray degrees = ctrlArgs == null ? null : ctrlArgs.optJSONArray("degrees");
        if (degrees != null) {
            degreeList = new ArrayList<>();
            for (int i = 0; i < degrees.length(); i++) {
                JSONObject degree = degrees.optJSONObject(i);
                if (degree != null) {
                    degreeList.add(new Degree(degree.optString("name")));
                }
            }
        }
    }

    /**
     * Null when the survey names no degrees.
     */
    public List<Degree> getDegreeList() {
        return degreeList;
    }

    public static class Degree {
        private final String name;

        Degree(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
