/*
 * Contact row filled through setters. Only userId, name, avatar and gender have getters, so rname
 * and online can be written but are not readable through this class.
 */
package com.dortatia.ren.entity;

/**
 * A contact kept in the local FinalDb for search; id is the table key, userId the server id.
 */
public class PersionEntity {

    /**
     * It has no getter or setter, so only code that writes fields directly, not the setters, can
     * fill it; a new object holds 0.
     */
    private int id;
    private String userId;
    private String name;
    private String rname;
    private String avatar;
    private String gender;
    private boolean online;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
