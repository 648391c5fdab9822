/*
 * Serializable message bean in which every scalar field, even ones holding codes or times, is a
 * String, so comparisons need equals and numbers need parsing. It nests User and App and refers to
 * GroupsEntity. Java serialization walks the whole graph, so each of these types must be
 * Serializable whenever the field holding it is non-null, or writing the message throws
 * NotSerializableException. MessageEntity reuses MsgEntity.User for its suser, so a change to User
 * affects both beans.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;

/**
 * One message: content c, type code mt, content type type.
 */
public class MsgEntity implements Serializable {

    /**
     * All of these stay null until set, so code reading a MsgEntity must expect null for any field
     * that was never filled.
     */
    private String sid;
    private String uid;
    private String c;
    private String d;
    private String t;
    private String mt;
    private String mf;
    private String type;
    private String media;
    private String time;
    private String cid;
    /**
     * Sender details, kept as the nested type that MessageEntity also uses.
     */
    private User user;
    /**
     * Non-null only when set, and then it must be Serializable for the message to serialize.
     */
    private GroupsEntity group;
    private App app;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public String getMf() {
        return mf;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public GroupsEntity getGroup() {
        return group;
    }

    public void setGroup(GroupsEntity group) {
        this.group = group;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    /**
     * Static nested type with no link to the enclosing message, so one instance can be shared
     * between messages and sessions. Its four fields are plain Strings.
     */
    public static class User implements Serializable {

        private String id;
        private String name;
        private String gender;
        private String avatar;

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

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * A name and url pair. It is Serializable because it is a field of the Serializable MsgEntity.
     */
    public static class App implements Serializable {

        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
