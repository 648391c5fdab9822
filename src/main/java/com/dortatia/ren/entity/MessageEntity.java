/*
 * Serializable bean that pairs a MsgEntity with a MsgEntity.User under the sid and num strings.
 * Because num is a String, any numeric use must parse it. Serializing it also requires the nested
 * MsgEntity and MsgEntity.User to be Serializable, which they are.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;

/**
 * One session: its last message and unread count num.
 */
public class MessageEntity implements Serializable {

    private String sid;
    private String num;
    private MsgEntity msg;
    private MsgEntity.User suser;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public MsgEntity.User getSuser() {
        return suser;
    }

    public void setSuser(MsgEntity.User suser) {
        this.suser = suser;
    }
}
