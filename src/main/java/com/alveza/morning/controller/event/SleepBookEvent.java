/*
 * Pairs a SleepBooksDto payload with an int componentId, plus the inherited DataEvent fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.SleepBooksDto;

public class SleepBookEvent extends DataEvent{
    public int componentId;
    public SleepBooksDto data;
}
