/*
 * Carries both a response list of Likes entries and a separate likes count; the count is not
 * derived from the list size.
 */
package com.alveza.morning.controller.bean;

import java.util.List;

public class LikeDto {
    private List<Likes> response;
    private int likes;

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public List<Likes> getResponse() {
        return response;
    }

    public void setResponse(List<Likes> response) {
        this.response = response;
    }
}
