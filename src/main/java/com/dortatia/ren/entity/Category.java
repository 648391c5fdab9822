/*
 * Plain holder of an int category id and its name; an unset id reads as 0.
 */
package com.dortatia.ren.entity;

/**
 * Blog category.
 */
public class Category {

    private int cid;
    private String cname;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
