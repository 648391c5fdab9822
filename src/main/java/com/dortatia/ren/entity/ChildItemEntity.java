package com.dortatia.ren.entity;

/**
 * One person in the contact tree.
 */
public class ChildItemEntity extends ContactsEntity.PersonEntity {

    // Boolean: a picker passes the parsed JSON value, which is null when the key is absent.
    public void setOnline(Boolean online) {
        // A null value counts as offline.
        setOnline(Boolean.TRUE.equals(online));
    }
}
