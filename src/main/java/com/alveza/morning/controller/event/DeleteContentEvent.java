/*
 * Pairs a DeleteContent payload with an int position on top of the inherited DataEvent fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.DeleteContent;

public class DeleteContentEvent extends DataEvent {
    public int position;
    public DeleteContent data;
}
