/*
 * Holds a list of message pop-up entries on top of the shared response base. The outer class only
 * carries the list, and each nested ForceReadBean holds one pop-up's text, image, link, timing,
 * push and targeting values. NoticeCache saves and reloads a whole ForceReadInfo under one key, so
 * a field added or renamed here also changes what that cache writes and reads back.
 */
package com.ym.ecpark.logic.notice.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;
import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import java.util.List;

public class ForceReadInfo extends BaseResponseBean {

    /**
     * No setter is declared for this list, so nothing in this class assigns it. The getter returns
     * whatever the object was built with, possibly null, so callers should check before iterating.
     */
    private List<ForceReadBean> msgList;

    public List<ForceReadBean> getMsgList() {
        return msgList;
    }


    /**
     * Static nested class, so an entry can be created without an outer ForceReadInfo instance.
     * Each entry is a plain holder with getters and setters and no validation or derived values.
     */
    public static class ForceReadBean extends BaseBean {
        private String adsName;//消息弹出窗名称
        private String appVersion;//app版本号
        private int applyId;//应用 ID
        /**
         * The countdown is a bare int with no unit stated. The setter accepts zero or negative
         * values unchanged, so any check on it belongs to the caller.
         */
        private int closeCountDown;//弹窗关闭倒计时
        /**
         * Unlike the fields around it, this int condition has no note. Neither it nor
         * conditionUserStatus is interpreted anywhere in this class.
         */
        private int conditionOsStatus;
        private int conditionUserStatus;//用户注册状态
        /**
         * createTime, endTime, startTime and updateTime are 32-bit ints here, while
         * NoticeOrderBean and OrderBean keep createTime as a long. Any value above
         * Integer.MAX_VALUE (2147483647) cannot be held in these fields.
         */
        private int createTime;//创建时间
        private String deeplinkUrl;//活动跳转链接
        private int endTime;//结束时间
        /**
         * The id is a long, whereas NoticeOrderBean.id is an int. Copying this id into an int
         * variable can silently truncate it.
         */
        private long id;//消息弹出窗ID
        private String imgUrl;//图片链接URL
        /**
         * isPush and the other status fields are ints rather than booleans. Their allowed values
         * are not checked or mapped here.
         */
        private int isPush;//是否系统推送
        /**
         * The field and its accessors keep the spelling notifyTitile. Renaming them changes the
         * JavaBean property name and can change the key a serializer uses for it.
         */
        private String notifyTitile;//通知栏标题
        private String pushMsg;//推送信息
        private int putawayStatus;//上下架状态
        private int relaAgent;//代理商关系
        private int relaArea;//地域关系
        private int relaUser;//用户关系
        private int showMsgCenterStatus;//是否显示在消息中心
        private int startTime;//开始时间
        private int updateTime;//更新时间

        public String getAdsName() {
            return adsName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public int getApplyId() {
            return applyId;
        }

        public int getCloseCountDown() {
            return closeCountDown;
        }

        public int getConditionOsStatus() {
            return conditionOsStatus;
        }

        public int getConditionUserStatus() {
            return conditionUserStatus;
        }

        public int getCreateTime() {
            return createTime;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public int getEndTime() {
            return endTime;
        }

        public long getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getIsPush() {
            return isPush;
        }

        public String getNotifyTitile() {
            return notifyTitile;
        }

        public String getPushMsg() {
            return pushMsg;
        }

        public int getPutawayStatus() {
            return putawayStatus;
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

        /**
         * Setters store values exactly as given, with no null or range checks. For example, a
         * startTime later than endTime is accepted, so any ordering rule must be enforced by the
         * caller.
         */
        public void setAdsName(String adsName) {
            this.adsName = adsName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setApplyId(int applyId) {
            this.applyId = applyId;
        }

        public void setCloseCountDown(int closeCountDown) {
            this.closeCountDown = closeCountDown;
        }

        public void setConditionOsStatus(int conditionOsStatus) {
            this.conditionOsStatus = conditionOsStatus;
        }

        public void setConditionUserStatus(int conditionUserStatus) {
            this.conditionUserStatus = conditionUserStatus;
        }

        public void setCreateTime(int createTime) {
            this.createTime = createTime;
        }

        public void setDeeplinkUrl(String deeplinkUrl) {
            this.deeplinkUrl = deeplinkUrl;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setIsPush(int isPush) {
            this.isPush = isPush;
        }

        public void setNotifyTitile(String notifyTitile) {
            this.notifyTitile = notifyTitile;
        }

        public void setPushMsg(String pushMsg) {
            this.pushMsg = pushMsg;
        }

        public void setPutawayStatus(int putawayStatus) {
            this.putawayStatus = putawayStatus;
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
