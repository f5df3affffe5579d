/*
 * Pairs a ShieldResponse payload with an int position on top of DataEvent's status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.ShieldResponse;

public class ShieldEvent extends DataEvent {
    public int position;
    public ShieldResponse data;
}
