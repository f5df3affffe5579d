/*
 * Carries a DeleteComment payload with an int commentId and an int position, plus DataEvent status
 * fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.DeleteComment;

public class DeleteCommentEvent extends DataEvent{
    public int commentId;
    public int position;
    public DeleteComment data;
}
