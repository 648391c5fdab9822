package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class in the contact tree with its groups of people; a class without people has none.
 */
public class ParentEntity implements Serializable {

    private String groupName;
    /**
     * Starts empty and never holds null, so a class with no people can be iterated directly.
     */
    private ArrayList<ChildEntity> childs = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<ChildEntity> getChilds() {
        return childs;
    }

    public void setChilds(List<ChildEntity> childs) {
        // Copies the list, so later changes to the caller's list don't reach this entity; a null
        // list throws NullPointerException.
        this.childs = new ArrayList<>(childs);
    }
}
