/*
 * Holds a user ticket and its expiry time, both as strings, readable through getters only.
 */
package com.ym.ecpark.logic.login.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class UserTicketBean extends BaseBean {
   private String userTicket;
   private String userTicketExpiresTime;

    public String getUserTicket() {
        return userTicket;
    }

    public String getUserTicketExpiresTime() {
        return userTicketExpiresTime;
    }
}
