/*
 * Serializable data holder for one record: a code, title and introduction, begin, end and creation
 * Dates, an int IsTop and a CoverAnyId string. Each field has only a getter and a setter, with no
 * validation or derived values.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.Date;

public class GetaclistEntity implements Serializable {

    private String YgCode;

    private String YgTitle;

    private String YgIntroduction;

    /**
     * YgBegin and YgEnd are stored independently, so nothing prevents the begin Date from falling
     * after the end Date. Both are kept and returned by reference.
     */
    private Date YgBegin;

    private Date YgEnd;

    private Date CreateTime;

    /**
     * IsTop is an int, not a boolean, and it defaults to 0.
     */
    private int IsTop;

    private String CoverAnyId;

    public String getYgCode() {
        return YgCode;
    }

    public void setYgCode(String ygCode) {
        YgCode = ygCode;
    }

    public String getYgTitle() {
        return YgTitle;
    }

    public void setYgTitle(String ygTitle) {
        YgTitle = ygTitle;
    }

    public String getYgIntroduction() {
        return YgIntroduction;
    }

    public void setYgIntroduction(String ygIntroduction) {
        YgIntroduction = ygIntroduction;
    }

    public Date getYgBegin() {
        return YgBegin;
    }

    public void setYgBegin(Date ygBegin) {
        YgBegin = ygBegin;
    }

    public Date getYgEnd() {
        return YgEnd;
    }

    public void setYgEnd(Date ygEnd) {
        YgEnd = ygEnd;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public int getIsTop() {
        return IsTop;
    }

    public void setIsTop(int isTop) {
        IsTop = isTop;
    }

    public String getCoverAnyId() {
        return CoverAnyId;
    }

    public void setCoverAnyId(String coverAnyId) {
        CoverAnyId = coverAnyId;
    }
}
