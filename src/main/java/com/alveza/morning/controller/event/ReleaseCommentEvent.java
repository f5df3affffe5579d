/*
 * Pairs a DeleteComment payload, shared with DeleteCommentEvent, with an int position, plus
 * DataEvent fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.DeleteComment;

public class ReleaseCommentEvent extends DataEvent {
    public int position;
    public DeleteComment data;
}
