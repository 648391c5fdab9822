/*
 * Serializable card bean for a micro video list. The id, name, cover and uploader fields are
 * Strings that stay null until set. The two counters are ints that start at 0. Being Serializable,
 * a card can be passed whole, for example as an Intent extra.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;

/**
 * Micro video card.
 */
public class NewestMicroVideos implements Serializable {

    private String id;
    private String name;
    private String coverUrl;
    private String uploaderName;
    /**
     * As ints, the counters cannot go above 2,147,483,647; a larger value from outside would have
     * to be clamped or would not fit.
     */
    private int playCount;
    private int likeCount;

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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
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
}
