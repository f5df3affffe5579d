/*
 * Bundles a Likes entry, a Contents item, a Comment and an int contentType into one row.
 * contentType has no named values here, so both its values and which of the three objects are
 * filled are left to the callers.
 */
package com.alveza.morning.controller.bean;

import com.alveza.morning.view.bean.Contents;

public class ContentList {

    private Likes likes;
    private Contents contents;
    private Comment comment;
    private int contentType;

    public Likes getLikes() {
        return likes;
    }

    public void setLikes(Likes likes) {
        this.likes = likes;
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
