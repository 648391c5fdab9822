/*
 * Holds the details of one micro video: id, play url, name, cover url, subject, version and
 * textbook menu names, creation time, play and like counts, and the collected and liked flags. It
 * has no logic; every accessor reads or writes one field.
 */
package com.dortatia.ren.entity;

import java.util.Date;

/**
 * Micro video detail.
 */
public class GetVideoDetailById {

    private String id;
    private String url;
    private String name;
    /**
     * Stored as given; nothing here adds a server prefix or checks that it is a full url.
     */
    private String coverUrl;
    private String subjectName;
    private String versionName;
    /**
     * A Date object, so whatever fills this must turn the payload time into a Date; unset, it is
     * null.
     */
    private Date createdAt;
    /**
     * The primitive counters start at 0 and change only through their setters.
     */
    private int playCount;
    private int likeCount;
    private String textBookMenuName;
    /**
     * Both flags start false; changing them alters only this object.
     */
    private boolean collected;
    private boolean liked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getTextBookMenuName() {
        return textBookMenuName;
    }

    public void setTextBookMenuName(String textBookMenuName) {
        this.textBookMenuName = textBookMenuName;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
