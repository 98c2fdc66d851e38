/*
 * Holds the order details embedded in a NoticeOrderBean. It declares only getters, so no method
 * here sets its values.
 */
package com.ym.ecpark.logic.notice.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class OrderBean extends BaseBean {
    /**
     * Every field except createTime, orderPrice and type is a String. The getters return them
     * as-is, so callers that need numbers must parse them and handle null or non-numeric text.
     */
    private String active;
    private String areaActive;
    private String areaMul;
    private String areaWisdom;
    private long createTime;
    private String goodsTitle;
    private String grayTips;
    private String message;
    private String mul;
    /**
     * A float stores decimals only approximately; for example, 0.1f is not exactly 0.1. Summing or
     * formatting prices can therefore show rounding error unless the result is rounded first.
     */
    private float orderPrice;
    private String orderStatus;
    private String receive;
    private String redTips;
    private String rewardType;
    private String thumb;
    /**
     * tid is text, not a number, so comparing it with numeric ids elsewhere needs an explicit
     * conversion.
     */
    private String tid;
    private int type;
    private String wisdom;

    public String getActive() {
        return active;
    }

    public String getAreaActive() {
        return areaActive;
    }

    public String getAreaMul() {
        return areaMul;
    }

    public String getAreaWisdom() {
        return areaWisdom;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public String getGrayTips() {
        return grayTips;
    }

    public String getMessage() {
        return message;
    }

    public String getMul() {
        return mul;
    }

    public float getOrderPrice() {
        return orderPrice;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getReceive() {
        return receive;
    }

    public String getRedTips() {
        return redTips;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTid() {
        return tid;
    }

    public int getType() {
        return type;
    }

    public String getWisdom() {
        return wisdom;
    }

}
