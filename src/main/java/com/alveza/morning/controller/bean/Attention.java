/*
 * Holds an int relation code and a boolean status; this class gives the relation values no names
 * or meaning.
 */
package com.alveza.morning.controller.bean;

public class Attention {

    private int relation;
    private boolean status;

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
