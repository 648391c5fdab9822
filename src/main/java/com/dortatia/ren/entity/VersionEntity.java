/*
 * Plain holder for two int version numbers, a URL string and an info string, with setters and
 * getters only. It is not Serializable and compares nothing.
 */
package com.dortatia.ren.entity;

public class VersionEntity {
    /**
     * Both int version fields default to 0 when never set.
     */
    private int MinVersion;
    private String VersionUrl;
    private String VersionInfo;
    private int Version;

    public void setMinVersion(int MinVersion) {
        this.MinVersion = MinVersion;
    }

    public void setVersionUrl(String VersionUrl) {
        this.VersionUrl = VersionUrl;
    }


    public void setVersionInfo(String VersionInfo) {
        this.VersionInfo = VersionInfo;
    }

    public void setVersion(int Version) {
        this.Version = Version;
    }

    public int getMinVersion() {
        return MinVersion;
    }

    public String getVersionUrl() {
        return VersionUrl;
    }

    public String getVersionInfo() {
        return VersionInfo;
    }

    public int getVersion() {
        return Version;
    }
}
