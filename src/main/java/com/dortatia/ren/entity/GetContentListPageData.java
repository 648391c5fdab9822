/*
 * Serializable holder for one reading entry: title, operator name, creation time and its files.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One reading entry with its files; field names match the payload keys.
 */
public class GetContentListPageData implements Serializable {

    private String Title;
    private String OperatorName;
    /**
     * Kept as the payload's text, not parsed; formatting is left to the code that shows it.
     */
    private String CreateTime;
    /**
     * The field shares its name with its element type, Files; the list is null until set.
     */
    private List<Files> Files;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public void setOperatorName(String OperatorName) {
        this.OperatorName = OperatorName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public List<Files> getFiles() {
        return Files;
    }

    public void setFiles(List<Files> Files) {
        this.Files = Files;
    }
}
