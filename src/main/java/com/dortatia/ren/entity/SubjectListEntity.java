/*
 * Holds one inner SubjectEntity, which carries four String fields and one boolean. Each is reached
 * through a plain getter and setter with no logic.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;

/**
 * Wraps a single subject object.
 */
public class SubjectListEntity implements Serializable{

    /**
     * The field is null until setSubject is called, and the getter returns the same object, not a
     * copy.
     */
    private SubjectEntity subject;

    public void setSubject(SubjectEntity subject) {
        this.subject = subject;
    }

    public SubjectEntity getSubject() {
        return subject;
    }

    /**
     * SubjectEntity is an inner, non-static class. Each instance is tied to an enclosing
     * SubjectListEntity and is created through one, as in list.new SubjectEntity().
     */
    public class SubjectEntity implements Serializable {

        private String t;

        private String c;

        private String n;

        private String k;

        /**
         * The boolean's getter uses the is prefix (isF), and the field defaults to false.
         */
        private boolean f;

        public void setF(boolean f) {
            this.f = f;
        }

        public void setT(String t) {
            this.t = t;
        }

        public void setC(String c) {
            this.c = c;
        }

        public void setN(String n) {
            this.n = n;
        }

        public void setK(String k) {
            this.k = k;
        }

        public boolean isF() {
            return f;
        }

        public String getT() {
            return t;
        }

        public String getC() {
            return c;
        }

        public String getN() {
            return n;
        }

        public String getK() {
            return k;
        }
    }
}
