package com.ym.ecpark.logic.chat.bean;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

/**
 * The chat account /op/custom-user/get answers with: the kefu user name and its password.
 */
public class ChatLoginInfo extends BaseResponseBean {
    private String customerUserId;
    private String password;

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public String getPassword() {
        return password;
    }
}
