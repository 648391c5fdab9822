/*
 * Models the contact book as nested lists. The five top-level lists start empty, so one that is
 * never set reads as an empty list, though a setter given null stores null. PersonEntity carries
 * the fields shared by every person type. The teacher, parent and classmate types add nothing to
 * it, RecentsEntity adds group data, and ChildsEntity reuses the class layout.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contacts of the user: recent chats, groups, school groups, and the people of each class
 * (classes) and of each child's class (childs).
 */
public class ContactsEntity {

    private List<RecentsEntity> recents = new ArrayList<>();
    private List<GroupsEntity> groups = new ArrayList<>();
    private List<TchoolGroups> tchoolgroups = new ArrayList<>();
    private List<ClassesEntity> classes = new ArrayList<>();
    private List<ChildsEntity> childs = new ArrayList<>();

    public List<RecentsEntity> getRecents() {
        return recents;
    }

    public void setRecents(List<RecentsEntity> recents) {
        this.recents = recents;
    }

    public List<GroupsEntity> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsEntity> groups) {
        this.groups = groups;
    }

    public List<TchoolGroups> getTchoolgroups() {
        return tchoolgroups;
    }

    public void setTchoolgroups(List<TchoolGroups> tchoolgroups) {
        this.tchoolgroups = tchoolgroups;
    }

    public List<ClassesEntity> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassesEntity> classes) {
        this.classes = classes;
    }

    public List<ChildsEntity> getChilds() {
        return childs;
    }

    public void setChilds(List<ChildsEntity> childs) {
        this.childs = childs;
    }

    /**
     * Base of every person type here and of ChildItemEntity; because it is Serializable, its
     * subclasses are Serializable too.
     */
    public static class PersonEntity implements Serializable {

        private String id;
        private String name;
        private String rname;
        private String avatar;
        private String gender;
        /**
         * Primitive, so an unset value reads false; ChildItemEntity adds a Boolean overload that
         * maps null to false.
         */
        private boolean online;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRname() {
            return rname;
        }

        public void setRname(String rname) {
            this.rname = rname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }
    }

    /**
     * Adds an isgroup flag and a GroupsEntity to the person fields; the two are set independently
     * of each other.
     */
    public static class RecentsEntity extends PersonEntity {

        private boolean isgroup;
        /**
         * GroupsEntity is Serializable, so a serialized recent entry carries its group along.
         */
        private GroupsEntity group;

        /**
         * The is prefix is added to the field name isgroup, which gives isIsgroup.
         */
        public boolean isIsgroup() {
            return isgroup;
        }

        public void setIsgroup(boolean isgroup) {
            this.isgroup = isgroup;
        }

        public GroupsEntity getGroup() {
            return group;
        }

        public void setGroup(GroupsEntity group) {
            this.group = group;
        }
    }

    /**
     * These three lists have no initial value, so, unlike the top-level lists, an unset one is
     * null.
     */
    public static class ClassesEntity implements Serializable {

        private String cname;
        private List<TeachersEntity> teachers;
        private List<ParentsEntity> parents;
        private List<CmateEntity> cmate;

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public List<TeachersEntity> getTeachers() {
            return teachers;
        }

        public void setTeachers(List<TeachersEntity> teachers) {
            this.teachers = teachers;
        }

        public List<ParentsEntity> getParents() {
            return parents;
        }

        public void setParents(List<ParentsEntity> parents) {
            this.parents = parents;
        }

        public List<CmateEntity> getCmate() {
            return cmate;
        }

        public void setCmate(List<CmateEntity> cmate) {
            this.cmate = cmate;
        }

        /**
         * The three empty subclasses differ only in type, which keeps teachers, parents and
         * classmates apart.
         */
        public static class TeachersEntity extends PersonEntity {
        }

        public static class ParentsEntity extends PersonEntity {
        }

        public static class CmateEntity extends PersonEntity {
        }
    }

    /**
     * Same fields as a class; only the type tells the childs list apart from classes.
     */
    public static class ChildsEntity extends ClassesEntity {
    }

    /**
     * Adds nothing to Schoolgroup; it only gives the tchoolgroups list its own element type.
     */
    public static class TchoolGroups extends Schoolgroup {
    }
}
