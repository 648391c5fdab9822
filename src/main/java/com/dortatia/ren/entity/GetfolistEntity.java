/*
 * Serializable holder for one picture record: a code, title, jump URL, creation Date and
 * CoverAnyId, each with a getter and setter.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.Date;

public class GetfolistEntity implements Serializable {

    /**
     * The fields are public as well as having accessors, so code can read or write them directly.
     * The setters do nothing beyond assignment.
     */
    public String PicCode ;

    public String PicTitle ;

    public  String JumpUrl ;

    public  Date CreateTime ;

    public String CoverAnyId;

    public String getPicCode() {
        return PicCode;
    }

    public void setPicCode(String picCode) {
        PicCode = picCode;
    }

    public String getPicTitle() {
        return PicTitle;
    }

    public void setPicTitle(String picTitle) {
        PicTitle = picTitle;
    }

    public String getJumpUrl() {
        return JumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        JumpUrl = jumpUrl;
    }

    public Date getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(Date createTime) {
        CreateTime = createTime;
    }

    public String getCoverAnyId() {
        return CoverAnyId;
    }

    public void setCoverAnyId(String coverAnyId) {
        CoverAnyId = coverAnyId;
    }
}
