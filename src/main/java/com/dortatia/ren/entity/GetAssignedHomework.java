/*
 * Serializable holder for one homework given to a class, with its id, subject, name and finish
 * time; it has no logic of its own.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Homework assigned to a class.
 */
public class GetAssignedHomework implements Serializable {

    private String homework_class_id;
    private String subject;
    private String homework_name;
    /**
     * A Date object, not text, so whatever fills this must turn the payload time into a Date;
     * unset, it is null.
     */
    private Date finish_time;

    /**
     * The accessors keep the fields' underscore spelling.
     */
    public String getHomework_class_id() {
        return homework_class_id;
    }

    public void setHomework_class_id(String homework_class_id) {
        this.homework_class_id = homework_class_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getHomework_name() {
        return homework_name;
    }

    public void setHomework_name(String homework_name) {
        this.homework_name = homework_name;
    }

    public Date getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(Date finish_time) {
        this.finish_time = finish_time;
    }
}
