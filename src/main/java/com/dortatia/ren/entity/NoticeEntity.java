/*
 * Outgoing notice payload filled only through setters. uid is a boxed Long that stays null until
 * set, while time and smstime are primitive longs that start at 0. msgs carries Message entries,
 * each with its own receivers list.
 */
package com.dortatia.ren.entity;

import java.util.List;

/**
 * Notice, homework, praise or comment to send; Gson writes the field names.
 */
public class NoticeEntity {

    private boolean sms;
    private Long uid;
    private String sname;
    private String mt;
    private long time;
    private long smstime;
    private List<Message> msgs;

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSmstime(long smstime) {
        this.smstime = smstime;
    }

    public void setMsgs(List<Message> msgs) {
        this.msgs = msgs;
    }
}
