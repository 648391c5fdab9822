/*
 * Every field has a setter but no getter, so nothing in the class reads values back and they leave
 * only through field-based serialization; users holds receivers of this package's User type.
 */
package com.dortatia.ren.entity;

import java.util.List;

/**
 * One message of a notice; Gson writes the field names.
 */
public class Message {

    private int type;
    private String media;
    private String c;
    private String d;
    private List<User> users;

    public void setType(int type) {
        this.type = type;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setD(String d) {
        this.d = d;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
