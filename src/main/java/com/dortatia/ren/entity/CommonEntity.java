/*
 * Holds a single Message string through one getter and setter.
 */
package com.dortatia.ren.entity;

public class CommonEntity {

    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
