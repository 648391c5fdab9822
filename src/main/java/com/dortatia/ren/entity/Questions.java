/*
 * Question bean. The type and the two content strings are plain Strings, and options holds Option
 * objects that each carry a single optionContent. options stays null until set, so callers must
 * check it before looping. setOptions keeps the given list itself rather than a copy, so later
 * edits to that list show here.
 */
package com.dortatia.ren.entity;

import java.util.List;

/**
 * One question; type "01".."10".
 */
public class Questions {

    private String type;
    private String questionContent;
    private List<Option> options;
    private String checkContent;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public String getCheckContent() {
        return checkContent;
    }

    public void setCheckContent(String checkContent) {
        this.checkContent = checkContent;
    }

    /**
     * Static nested, so an Option can be created without a Questions instance.
     */
    public static class Option {

        private String optionContent;

        public String getOptionContent() {
            return optionContent;
        }

        public void setOptionContent(String optionContent) {
            this.optionContent = optionContent;
        }
    }
}
