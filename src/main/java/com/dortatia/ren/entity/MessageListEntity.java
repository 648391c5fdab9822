/*
 * Bean holding a session's list of MsgEntity plus a Suser that carries only an online flag. Unlike
 * MsgEntity it is not Serializable, and both fields stay null until set.
 */
package com.dortatia.ren.entity;

import java.util.List;

/**
 * Chat history of a session.
 */
public class MessageListEntity {

    private List<MsgEntity> msgs;
    private Suser suser;

    public List<MsgEntity> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<MsgEntity> msgs) {
        this.msgs = msgs;
    }

    public Suser getSuser() {
        return suser;
    }

    public void setSuser(Suser suser) {
        this.suser = suser;
    }

    /**
     * Static nested, so it can be built without an outer instance; online starts false.
     */
    public static class Suser {

        private boolean online;

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }
    }
}
