/*
 * Models an ad popup response: an optional city record and a list of ad entries, each entry a flat
 * property bag. AdInfo extends BaseResponseBean, and CityInfo and AdBean extend BaseBean, so any
 * fields those base classes define travel with them. AdInfo has no setters, so nothing shown here
 * can change its city or its list after construction. The nested beans, by contrast, are fully
 * mutable through their setters.
 */
package com.ym.ecpark.logic.ad.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;
import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import java.util.List;

public class AdInfo extends BaseResponseBean {
    private CityInfo cityInfo;
    /**
     * Kept in the order supplied. Nothing in this class sorts or filters the entries, for example
     * by rank or by the time window.
     */
    private List<AdBean> msgList;
    /**
     * Leaves msgList null, so getMsgList returns null rather than an empty list when no list was
     * supplied, and callers must check before iterating. Assigning null to cityInfo only repeats
     * the field default.
     */
    public AdInfo() {
        cityInfo = null;
    }

    public CityInfo getCityInfo() {
        return cityInfo;
    }

    public List<AdBean> getMsgList() {
        return msgList;
    }

    /**
     * Pairs a numeric code with a name. Until they are set, code reads 0 and name reads null.
     */
    public static class CityInfo extends BaseBean {
        private int code;
        private String name;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One ad entry. The int time fields top out at 2147483647, which is enough for epoch seconds
     * but not epoch milliseconds, while createTime is a long. Int fields such as isPush read 0
     * when never set, so 0 cannot be told apart from a missing value.
     */
    public static class AdBean extends BaseBean {
        private String id;
        private int isPush;
        private String popImg;
        private String adsName;
        private long applyId;
        private String pushMsg;
        private int putawayStatus;
        private int updateTime;
        private int startTime;
        private int endTime;
        private long createTime;
        private int relaAgent;
        private int relaArea;
        private int conditionOsStatus;
        private int conditionUserStatus;
        private int rank;
        private String appVersion;
        private int relaUser;
        private String deeplinkUrl;
        private String msgSedimentImg;
        private int showMsgCenterStatus;
        /**
         * The only field with an explicit initializer; every other field takes the Java default of
         * 0 or null. It is read through isLoadError and written through setLoadError.
         */
        private boolean isLoadError = false;


        public String getAdsName() {
            return adsName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public long getApplyId() {
            return applyId;
        }

        public int getConditionOsStatus() {
            return conditionOsStatus;
        }

        public int getConditionUserStatus() {
            return conditionUserStatus;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public int getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public int getIsPush() {
            return isPush;
        }

        public boolean isLoadError() {
            return isLoadError;
        }

        public String getMsgSedimentImg() {
            return msgSedimentImg;
        }

        public String getPopImg() {
            return popImg;
        }

        public String getPushMsg() {
            return pushMsg;
        }

        public int getPutawayStatus() {
            return putawayStatus;
        }

        public int getRank() {
            return rank;
        }

        public int getRelaAgent() {
            return relaAgent;
        }

        public int getRelaArea() {
            return relaArea;
        }

        public int getRelaUser() {
            return relaUser;
        }

        public int getShowMsgCenterStatus() {
            return showMsgCenterStatus;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getUpdateTime() {
            return updateTime;
        }

        public void setAdsName(String adsName) {
            this.adsName = adsName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setApplyId(long applyId) {
            this.applyId = applyId;
        }

        public void setConditionOsStatus(int conditionOsStatus) {
            this.conditionOsStatus = conditionOsStatus;
        }

        public void setConditionUserStatus(int conditionUserStatus) {
            this.conditionUserStatus = conditionUserStatus;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setDeeplinkUrl(String deeplinkUrl) {
            this.deeplinkUrl = deeplinkUrl;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsPush(int isPush) {
            this.isPush = isPush;
        }

        /**
         * Overwrites the flag outright, so once it is true it stays true until someone calls this
         * again with false.
         */
        public void setLoadError(boolean isLoadError) {
            this.isLoadError = isLoadError;
        }

        public void setMsgSedimentImg(String msgSedimentImg) {
            this.msgSedimentImg = msgSedimentImg;
        }

        public void setPopImg(String popImg) {
            this.popImg = popImg;
        }

        public void setPushMsg(String pushMsg) {
            this.pushMsg = pushMsg;
        }

        public void setPutawayStatus(int putawayStatus) {
            this.putawayStatus = putawayStatus;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setRelaAgent(int relaAgent) {
            this.relaAgent = relaAgent;
        }

        public void setRelaArea(int relaArea) {
            this.relaArea = relaArea;
        }

        public void setRelaUser(int relaUser) {
            this.relaUser = relaUser;
        }

        public void setShowMsgCenterStatus(int showMsgCenterStatus) {
            this.showMsgCenterStatus = showMsgCenterStatus;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setUpdateTime(int updateTime) {
            this.updateTime = updateTime;
        }
    }
}
