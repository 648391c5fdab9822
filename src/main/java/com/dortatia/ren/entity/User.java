package com.dortatia.ren.entity;

/**
 * Receiver of a notice (type 7 a user, 5 a class); Gson writes the field names.
 */
public class User {

    private Long rid;
    /**
     * short fields: set values must fit -32768..32767; rid is a boxed Long and may stay null.
     */
    private short utype;
    private short type;
    private String code;
    private String dno;

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public void setUtype(short utype) {
        this.utype = utype;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDno(String dno) {
        this.dno = dno;
    }
}
