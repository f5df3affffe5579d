/*
 * Wraps a list of Comment objects in a single field named response, with a getter and setter.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class CommentDto {

    private List<Comment> response;

    public List<Comment> getResponse() {
        return response;
    }

    public void setResponse(List<Comment> response) {
        this.response = response;
    }
}
