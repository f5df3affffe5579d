/*
 * Holds a comments count as an int, the only data this type carries.
 */
package com.alveza.morning.controller.bean;

public class DeleteComment {

    private int comments;

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }
}
