/*
 * Holds one reading category as four strings plus a selected flag, which
 * MingShiYueDuCommonJianSuoAdapter reads to highlight the entry.
 */
package com.dortatia.ren.entity;

/**
 * Reading category: code C, parent code P, level FC, name N.
 */
public class GetCategory {

    private String C;
    private String P;
    private String FC;
    private String N;
    /**
     * Starts false, so no entry is highlighted until code sets the flag and redraws the grid.
     */
    private boolean selected;

    public String getC() {
        return C;
    }

    public void setC(String C) {
        this.C = C;
    }

    public String getP() {
        return P;
    }

    public void setP(String P) {
        this.P = P;
    }

    public String getFC() {
        return FC;
    }

    public void setFC(String FC) {
        this.FC = FC;
    }

    public String getN() {
        return N;
    }

    public void setN(String N) {
        this.N = N;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
