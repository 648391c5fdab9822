/*
 * One grade option: its id, the name NianJiJianSuoAdapter shows, and the select flag that adapter
 * uses for the highlight.
 */
package com.dortatia.ren.entity;

/**
 * 年级 filter entry.
 */
public class GetSchoolGrades {

    private String gradeId;
    private String gradeName;
    /**
     * Starts false, so no grade is highlighted at first.
     */
    private boolean select;

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
