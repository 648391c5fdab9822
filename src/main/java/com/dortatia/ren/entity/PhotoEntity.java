package com.dortatia.ren.entity;

/**
 * Reply of a file upload: the stored file id.
 */
public class PhotoEntity {

    /**
     * Stays null when the reply carries no id.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
