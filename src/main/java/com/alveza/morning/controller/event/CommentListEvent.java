/*
 * Holds a single CommentDto rather than a list, alongside DataEvent's status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.CommentDto;

public class CommentListEvent extends DataEvent {
    public CommentDto data;
}
