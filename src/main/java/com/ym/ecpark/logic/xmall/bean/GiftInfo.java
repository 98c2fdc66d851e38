/*
 * Holds a gift description made of an image address, a jump address and a list of Coupon entries,
 * each with two int amounts; every member here is a getter.
 */
package com.ym.ecpark.logic.xmall.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

import java.util.List;

public class GiftInfo extends BaseBean {
    private List<Coupon> coupon_list;
    private String img_url;
    private String jump_url;

    public List<Coupon> getCoupon_list() {
        return coupon_list;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    /**
     * Both amounts are plain ints with no unit conversion here, and an unset amount reads as 0.
     */
    public static class Coupon extends BaseBean {
        private int deduct_money;
        private int limit_money;

        public int getDeduct_money() {
            return deduct_money;
        }

        public int getLimit_money() {
            return limit_money;
        }
    }
}
