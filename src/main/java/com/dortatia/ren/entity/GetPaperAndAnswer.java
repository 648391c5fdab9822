/*
 * Holds the list of questions of one homework paper; the list is null until set.
 */
package com.dortatia.ren.entity;

import java.util.List;

/**
 * Paper of one homework.
 */
public class GetPaperAndAnswer {

    private List<Questions> questions;

    public List<Questions> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Questions> questions) {
        this.questions = questions;
    }
}
