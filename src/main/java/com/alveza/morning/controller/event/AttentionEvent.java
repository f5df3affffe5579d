/*
 * Pairs an Attention payload with an int pos, on top of DataEvent's status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Attention;

public class AttentionEvent extends DataEvent{
    public int pos;
    public Attention data;
}
