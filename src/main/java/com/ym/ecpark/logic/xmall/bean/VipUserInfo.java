/*
 * Read-only user profile: every field has a getter and no setter, and each getter returns its
 * field unchanged, so unset fields read as null or 0.
 */
package com.ym.ecpark.logic.xmall.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class VipUserInfo extends BaseBean {
    private String xmallUserId;
    private String avatar;
    private String nickname;
    private String mobile;
    private String realName;
    /**
     * getIsAgent returns this int raw; unlike the flag getters in PromoteBannerInfo, it is not
     * turned into a boolean.
     */
    private int isAgent;
    private String province;
    private String provinceId;
    private String city;
    private String cityId;
    private String xmallAgentId;
    /**
     * mid is typed Object, so callers must check its runtime type before use; getMid returns it
     * uncast.
     */
    private Object mid;

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public int getIsAgent() {
        return isAgent;
    }

    public Object getMid() {
        return mid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getRealName() {
        return realName;
    }

    public String getXmallAgentId() {
        return xmallAgentId;
    }

    public String getXmallUserId() {
        return xmallUserId;
    }
}
