/*
 * Carries a list of CheckinItemDto entries plus the inherited DataEvent status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.CheckinItemDto;

import java.util.List;

public class CheckinListEvent extends DataEvent {
	public List<CheckinItemDto> data;
}
