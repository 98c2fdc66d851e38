/*
 * Response model for boot-page messages: a list of Meg entries, each holding an image URL, a
 * deeplink target, start and end times and a close countdown as plain fields with getters and
 * setters. The outer bean and each entry both extend BaseResponseBean.
 */
package com.ym.ecpark.logic.login.bean;

import com.ym.ecpark.logic.base.bean.BaseResponseBean;

import java.util.List;

public class BootPageBean extends BaseResponseBean {
    /**
     * Nothing initializes it, so it stays null until setMsgList is called; callers should check
     * before iterating.
     */
    private List<Meg> msgList;

    public List<Meg> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<Meg> msgList) {
        this.msgList = msgList;
    }

    /**
     * The times and the countdown are plain ints with no unit fixed here, so their meaning comes
     * from the server payload.
     */
    public static class Meg extends BaseResponseBean{
        private int closeCountDown;     // 关闭倒计时
        private int endTime;    // 结束时间
        private int startTime;    // 开始时间
        private String deeplinkUrl;         // 跳转链接地址
        private String imgUrl;         // 素材url




        public int getCloseCountDown() {
            return closeCountDown;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public int getEndTime() {
            return endTime;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setCloseCountDown(int closeCountDown) {
            this.closeCountDown = closeCountDown;
        }

        public void setDeeplinkUrl(String deeplinkUrl) {
            this.deeplinkUrl = deeplinkUrl;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }
    }
}
