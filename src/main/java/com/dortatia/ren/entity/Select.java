/*
 * Filter entry with id and text Strings. select starts false, so an entry is unchosen until
 * setSelect(true); nothing here keeps a single entry chosen.
 */
package com.dortatia.ren.entity;

/**
 * 版本 filter entry; select marks the chosen one.
 */
public class Select {

    private String id;
    private String text;
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
