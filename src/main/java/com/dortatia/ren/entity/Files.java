/*
 * Describes one file record: an id, name, extension, size, address and format, each held in a
 * field with a plain getter and setter. It is Serializable but declares no serialVersionUID, so
 * Java derives one from the class's shape, and adding or removing a field makes older serialized
 * copies unreadable.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;

public class Files implements Serializable {

    /**
     * FileId and FileSize are long values that read as 0 until they are set.
     */
    private long FileId;
    private String FileName;
    private String FileExt;
    private long FileSize;
    private String FileAddress;
    private String Format;

    public String getFormat() {
        return Format;
    }

    public void setFormat(String format) {
        Format = format;
    }

    public long getFileId() {
        return FileId;
    }

    public void setFileId(long fileId) {
        FileId = fileId;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileExt() {
        return FileExt;
    }

    public void setFileExt(String fileExt) {
        FileExt = fileExt;
    }

    public long getFileSize() {
        return FileSize;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public String getFileAddress() {
        return FileAddress;
    }

    public void setFileAddress(String fileAddress) {
        FileAddress = fileAddress;
    }
}
