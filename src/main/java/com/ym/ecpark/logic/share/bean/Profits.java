/*
 * Holds seven string values: active, numVal and wisdom, each paired with an _area string, plus one
 * push_money_vip value. Access is read-only, because no constructor or setter in this class
 * assigns the fields. Each getter therefore returns null unless code outside this class fills
 * them.
 */
package com.ym.ecpark.logic.share.bean;

import com.ym.ecpark.logic.base.bean.BaseBean;

public class Profits extends BaseBean {

    private String x_active;
    private String x_active_area;

    private String x_numVal;
    private String x_numVal_area;

    private String x_push_money_vip;

    private String x_wisdom;
    private String x_wisdom_area;

    public String getX_active() {
        return x_active;
    }

    public String getX_active_area() {
        return x_active_area;
    }

    public String getX_numVal() {
        return x_numVal;
    }

    public String getX_numVal_area() {
        return x_numVal_area;
    }

    public String getX_push_money_vip() {
        return x_push_money_vip;
    }

    public String getX_wisdom() {
        return x_wisdom;
    }

    public String getX_wisdom_area() {
        return x_wisdom_area;
    }
}
