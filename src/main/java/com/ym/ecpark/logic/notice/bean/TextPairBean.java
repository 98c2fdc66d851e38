/*
 * Pairs two strings, first and second, readable only through getters. Unlike the other beans here,
 * it does not extend BaseBean.
 */
package com.ym.ecpark.logic.notice.bean;

public class TextPairBean {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
