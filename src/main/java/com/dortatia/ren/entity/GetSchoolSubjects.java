/*
 * One subject option: its id, the name XueKeJianSuoAdapter shows, and the select flag that adapter
 * uses for the highlight.
 */
package com.dortatia.ren.entity;

/**
 * 学科 filter entry.
 */
public class GetSchoolSubjects {

    private String subject_id;
    private String subject_name;
    /**
     * Starts false; set it on the chosen entry and redraw the grid to highlight it.
     */
    private boolean select;

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
