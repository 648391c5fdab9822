/*
 * Two-String bean. Both fields stay null until set, and without equals or hashCode, instances
 * compare by identity.
 */
package com.dortatia.ren.entity;

/**
 * 学科: name and code.
 */
public class SubjectEntity {

    private String sname;
    private String scode;

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }
}
