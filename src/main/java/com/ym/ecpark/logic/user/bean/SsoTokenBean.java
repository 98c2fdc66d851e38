/*
 * Response bean that carries a single sign-on token and its expiry time, each filled by its setter
 * or by deserialization. toString prints both values.
 */
package com.ym.ecpark.logic.user.bean;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

public class SsoTokenBean extends BaseResponseBean {

    private String ssoToken;
    /**
     * A long whose unit the class never checks or converts; it stays 0 until set.
     */
    private long expireTime;

    public long getExpireTime() {
        return expireTime;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    @Override
    public String toString() {
        return "SsoTokenBean{" +
                "ssoToken='" + ssoToken + '\'' +
                ", expireTime=" + expireTime +
                '}';
    }
}
