/*
 * Holds a titled list of privileges, each a PrivilegeItem pairing an int code with a description;
 * the title and the list can both be read and replaced.
 */
package com.ym.ecpark.logic.xmall.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

import java.util.List;

public class PromoteVipPrivilegeInfo extends BaseBean {
    private String title;
    private List<PrivilegeItem> privilegeList;

    public List<PrivilegeItem> getPrivilegeList() {
        return privilegeList;
    }

    public String getTitle() {
        return title;
    }

    public void setPrivilegeList(List<PrivilegeItem> privilegeList) {
        this.privilegeList = privilegeList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unlike its outer class, PrivilegeItem does not extend BaseBean; it is a plain mutable pair.
     */
    public static class PrivilegeItem {

        /**
         * code defaults to 0 when unset, so 0 cannot be told apart from a missing code.
         */
        private int code;
        private String description;

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }
}
