package com.dortatia.ren.entity;

import java.io.Serializable;

/**
 * One person in the contact tree.
 */
public class ChildItemEntity implements Serializable {

    private String id;
    private String name;
    private String rname;
    private String avatar;
    private String gender;
    private boolean online;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRname() {
        return rname;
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

    public boolean isOnline() {
        return online;
    }

    // Boolean: a picker passes the parsed JSON value, which is null when the key is absent.
    public void setOnline(Boolean online) {
        this.online = Boolean.TRUE.equals(online);
    }
}
