package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of people (e.g. the classmates of one class) in the contact tree.
 */
public class ChildEntity implements Serializable {

    private String groupName;
    private ArrayList<ChildItemEntity> childNames;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<ChildItemEntity> getChildNames() {
        return childNames;
    }

    public void setChildNames(List<ChildItemEntity> childNames) {
        // The list is copied into a new ArrayList, so later changes to the passed list do not show
        // here; a null list throws.
        this.childNames = new ArrayList<>(childNames);
    }
}
