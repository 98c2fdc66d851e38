/*
 * Holds a logged-in user's profile and credentials as parsed from a response: ids, names, avatar,
 * mobile, the agent flag, and several tokens with their expiry values. Gson maps three JSON keys
 * onto differently named fields: userId onto id, isagent onto agent and realname onto realName.
 * isMember is the only derived value: it is true just when agent equals 1. gwToken starts as an
 * empty string rather than null.
 */
package com.ym.ecpark.logic.user.bean;

import com.google.gson.annotations.SerializedName;
import com.ym.ecpark.logic.base.bean.BaseResponseBean;

public class UserInfo extends BaseResponseBean {
    /**
     * JSON key "userId" fills this field; a key named "id" does not.
     */
    @SerializedName("userId")
    private long id;
    private String unionId;
    private long agentId;
    private String avatar;
    /**
     * Read through isMember(): only 1 counts as an agent, and 0 or any other number does not.
     */
    @SerializedName("isagent")
    private int agent;//（int）用户是否为代理(配合aid使用) 0:否 1:是
    private String mobile;
    private String nickname;
    /**
     * Fills from the lowercase JSON key "realname".
     */
    @SerializedName("realname")
    private String realName;
    private long time;
    private String token;//APP接口请求需要携带的token
    private String userTicket;
    /**
     * Stored as a plain int; nothing checks it against 0 or 1.
     */
    private int loginType;// 登录方式 0-普通登录 1-会员邀请登录
    /**
     * A string, unlike the long expireTime, so it is never parsed or compared as a time here.
     */
    private String userTicketExpiresTime;
    private String ssoToken;// ssoToken
    /**
     * A long whose unit the class never checks; it stays 0 until set or parsed.
     */
    private long expireTime;// ssoToken过期时间.
    /**
     * Starts as an empty string rather than null, so getGwToken returns a non-null value until a
     * caller sets null.
     */
    private String gwToken = "";// 网关TOKEN.
    private String cityId;// 城市ID

    public int getAgent() {
        return agent;
    }

    public long getAgentId() {
        return agentId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCityId() {
        return cityId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getGwToken() {
        return gwToken;
    }

    public long getId() {
        return id;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealName() {
        return realName;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getUserTicket() {
        return userTicket;
    }

    public String getUserTicketExpiresTime() {
        return userTicketExpiresTime;
    }

    /**
     * True only when agent is exactly 1. For example, agent = 0 gives false, and an unexpected
     * value such as 2 also gives false.
     */
    public boolean isMember() {
        return agent == 1;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Accepts null, which replaces the empty default.
     */
    public void setGwToken(String gwToken) {
        this.gwToken = gwToken;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setUserTicket(String userTicket) {
        this.userTicket = userTicket;
    }

    public void setUserTicketExpiresTime(String userTicketExpiresTime) {
        this.userTicketExpiresTime = userTicketExpiresTime;
    }

    @Override
    public String toString() {
        // Prints all seventeen fields in declaration order, each token included as a quoted
        // string.
        return "UserInfo{" +
                "id=" + id +
                ", unionId='" + unionId + '\'' +
                ", agentId=" + agentId +
                ", avatar='" + avatar + '\'' +
                ", agent=" + agent +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", realName='" + realName + '\'' +
                ", time=" + time +
                ", token='" + token + '\'' +
                ", userTicket='" + userTicket + '\'' +
                ", loginType=" + loginType +
                ", userTicketExpiresTime='" + userTicketExpiresTime + '\'' +
                ", ssoToken='" + ssoToken + '\'' +
                ", expireTime=" + expireTime +
                ", gwToken='" + gwToken + '\'' +
                ", cityId='" + cityId + '\'' +
                '}';
    }
}
