/*
 * Carries a list of TimingItemDto entries plus the inherited DataEvent status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.TimingItemDto;

import java.util.List;

public class TimingListEvent extends DataEvent {
	public List<TimingItemDto> data;
}
