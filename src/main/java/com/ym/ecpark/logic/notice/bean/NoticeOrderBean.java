/*
 * Holds one order notice record: ids, message type, push channel, reading and reward status, and
 * an embedded OrderBean with the order details. Only createTime and orderBean have setters; the
 * other fields are exposed through getters or isReadedStatus.
 */
package com.ym.ecpark.logic.notice.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class NoticeOrderBean extends BaseBean {

    /**
     * Kept as a long, unlike the int times in ForceReadBean.
     */
    private long createTime;
    private int id;
    private String msgExtend;
    private int msgType;
    private OrderBean orderBean;
    private int pushChannel;
    private int readingStatus;
    private int rewardStatus;
    private String unionId;

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getMsgExtend() {
        return msgExtend;
    }

    public int getMsgType() {
        return msgType;
    }


    public OrderBean getOrderBean() {
        return orderBean;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public String getUnionId() {
        return unionId;
    }

    /**
     * Collapses readingStatus to a boolean: only 1 counts as read, so 0, 2 or any other value
     * returns false. The raw status has no getter.
     */
    public boolean isReadedStatus() {
        return readingStatus == 1;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }
}
