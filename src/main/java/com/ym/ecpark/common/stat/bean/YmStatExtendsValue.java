/*
 * Value object holding extra string parameters for a statistics event, arranged as a "from" group
 * and a "cur" group with the same seven attributes each, plus a detail id. It only stores and
 * returns values, and every field is null until its setter is called.
 */
package com.ym.ecpark.common.stat.bean;

import java.io.Serializable;

public class YmStatExtendsValue implements Serializable { // 扩展参数

    /**
     * Each from* field has a cur* twin with the same suffix below, and toString prints the from
     * group first, then the cur group, then detailId, so a new attribute needs a field, getter,
     * setter and toString entry in the matching group.
     */
    private String fromElement;
    private String fromUrl;
    private String fromModel;
    private String fromSubjectLocationId;
    private String fromSubjectBizId;
    private String fromEntryLocationId;
    private String fromEntryBizId;
    private String curElement;
    private String curUrl;
    private String curModel;
    private String curSubjectLocationId;
    private String curSubjectBizId;
    private String curEntryLocationId;
    private String curEntryBizId;
    /**
     * detailId belongs to neither group and is printed last by toString.
     */
    private String detailId;

    /**
     * Getters return the stored reference as it is, which is null when the field was never set.
     */
    public String getCurElement() {
        return curElement;
    }

    public String getCurEntryBizId() {
        return curEntryBizId;
    }

    public String getCurEntryLocationId() {
        return curEntryLocationId;
    }

    public String getCurModel() {
        return curModel;
    }

    public String getCurSubjectBizId() {
        return curSubjectBizId;
    }

    public String getCurSubjectLocationId() {
        return curSubjectLocationId;
    }

    public String getCurUrl() {
        return curUrl;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getFromElement() {
        return fromElement;
    }

    public String getFromEntryBizId() {
        return fromEntryBizId;
    }

    public String getFromEntryLocationId() {
        return fromEntryLocationId;
    }

    public String getFromModel() {
        return fromModel;
    }

    public String getFromSubjectBizId() {
        return fromSubjectBizId;
    }

    public String getFromSubjectLocationId() {
        return fromSubjectLocationId;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    /**
     * Setters accept any string, including null and empty, with no checks, and nothing here ties a
     * cur value to its from twin.
     */
    public void setCurElement(String curElement) {
        this.curElement = curElement;
    }

    public void setCurEntryBizId(String curEntryBizId) {
        this.curEntryBizId = curEntryBizId;
    }

    public void setCurEntryLocationId(String curEntryLocationId) {
        this.curEntryLocationId = curEntryLocationId;
    }

    public void setCurModel(String curModel) {
        this.curModel = curModel;
    }

    public void setCurSubjectBizId(String curSubjectBizId) {
        this.curSubjectBizId = curSubjectBizId;
    }

    public void setCurSubjectLocationId(String curSubjectLocationId) {
        this.curSubjectLocationId = curSubjectLocationId;
    }

    public void setCurUrl(String curUrl) {
        this.curUrl = curUrl;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void setFromElement(String fromElement) {
        this.fromElement = fromElement;
    }

    public void setFromEntryBizId(String fromEntryBizId) {
        this.fromEntryBizId = fromEntryBizId;
    }

    public void setFromEntryLocationId(String fromEntryLocationId) {
        this.fromEntryLocationId = fromEntryLocationId;
    }

    public void setFromModel(String fromModel) {
        this.fromModel = fromModel;
    }

    public void setFromSubjectBizId(String fromSubjectBizId) {
        this.fromSubjectBizId = fromSubjectBizId;
    }

    public void setFromSubjectLocationId(String fromSubjectLocationId) {
        this.fromSubjectLocationId = fromSubjectLocationId;
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, so an unset field prints as 'null', the same
        // text as a field holding the string "null"; a fresh instance therefore prints
        // fromElement='null' and so on for all fifteen fields.
        return "YmStatExtendsValue{" +
                "fromElement='" + fromElement + '\'' +
                ", fromUrl='" + fromUrl + '\'' +
                ", fromModel='" + fromModel + '\'' +
                ", fromSubjectLocationId='" + fromSubjectLocationId + '\'' +
                ", fromSubjectBizId='" + fromSubjectBizId + '\'' +
                ", fromEntryLocationId='" + fromEntryLocationId + '\'' +
                ", fromEntryBizId='" + fromEntryBizId + '\'' +
                ", curElement='" + curElement + '\'' +
                ", curUrl='" + curUrl + '\'' +
                ", curModel='" + curModel + '\'' +
                ", curSubjectLocationId='" + curSubjectLocationId + '\'' +
                ", curSubjectBizId='" + curSubjectBizId + '\'' +
                ", curEntryLocationId='" + curEntryLocationId + '\'' +
                ", curEntryBizId='" + curEntryBizId + '\'' +
                ", detailId='" + detailId + '\'' +
                '}';
    }
}
