/*
 * Outgoing chat payload built through setters. Only bid has a getter, so it is the one field other
 * code can read back. The primitive group and type serialize as false and 0 when never set.
 */
package com.dortatia.ren.entity;

/**
 * Chat message sent through the hub; Gson writes the field names.
 */
public class MessageSend {

    private int type;
    private String c;
    private String sid;
    private String media;
    private String bid;
    private boolean group;
    private String cid;

    public void setType(int type) {
        this.type = type;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
