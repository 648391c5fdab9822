/*
 * Serializable profile bean with flat String fields, an isMaster flag, an Org, a list of
 * ChildrenInfo, role strings and a lastLogin Date. Org and ChildrenInfo are static nested and
 * Serializable, so the whole graph serializes with the outer object. Serialization also needs the
 * runtime List implementations to be serializable, which ArrayList is. Lists and the Date are
 * stored and returned as given, so editing a returned list or Date changes this object.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The signed-in user or a contact: profile, school (org) and children.
 */
public class UserInfoEntity implements Serializable {

    private String userId;
    private String userName;
    private String name;
    private String userType;
    private String genderCode;
    private String mobile;
    private String email;
    private String photoUrl;
    /**
     * Because the field is named isMaster, its accessors are isIsMaster and setIsMaster; JavaBeans
     * tools derive the property name isMaster from them.
     */
    private boolean isMaster;
    /**
     * Null until set, so reading orgName or orgCode needs a null check on org first.
     */
    private Org org;
    /**
     * Null until set; each entry holds one child's name and orgName.
     */
    private List<ChildrenInfo> childrenInfo;
    /**
     * Plain role strings; null until set, so a membership check must guard against null.
     */
    private List<String> roles;
    /**
     * java.util.Date is mutable, and getLastLogin returns this same instance, so calling setTime
     * on the result changes the stored value.
     */
    private Date lastLogin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public void setGenderCode(String genderCode) {
        this.genderCode = genderCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isIsMaster() {
        return isMaster;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }

    public Org getOrg() {
        return org;
    }

    public void setOrg(Org org) {
        this.org = org;
    }

    public List<ChildrenInfo> getChildrenInfo() {
        return childrenInfo;
    }

    public void setChildrenInfo(List<ChildrenInfo> childrenInfo) {
        this.childrenInfo = childrenInfo;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public static class Org implements Serializable {

        private String orgName;
        private String orgCode;

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getOrgCode() {
            return orgCode;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }
    }

    /**
     * Static nested and Serializable, so the list entries serialize along with the profile.
     */
    public static class ChildrenInfo implements Serializable {

        private String name;
        private String orgName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }
    }
}
