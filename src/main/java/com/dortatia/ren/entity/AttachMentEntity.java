package com.dortatia.ren.entity;

/**
 * One attachment of a message: file id and file name.
 */
public class AttachMentEntity {

    private String id;
    /**
     * Holds the file name, under the payload key t.
     */
    private String t;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
