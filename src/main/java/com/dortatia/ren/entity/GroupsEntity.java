/*
 * Serializable chat group with its number, name and avatar. RecentsEntity holds one, so this type
 * must stay Serializable for a serialized recent entry to keep its group.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;

/**
 * Chat group.
 */
public class GroupsEntity implements Serializable {

    private String no;
    private String name;
    private String avatar;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
