/*
 * Holds a CheckVersionDto result along with DataEvent's id, state, message and error code.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.CheckVersionDto;

public class CheckVersionEvent extends DataEvent{
    public CheckVersionDto data;
}
