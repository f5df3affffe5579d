/*
 * Pairs a LikeDto payload with an int pos on top of DataEvent's status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.LikeDto;

public class LikeEvent extends DataEvent {
    public int pos;
    public LikeDto data;
}
