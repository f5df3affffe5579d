/*
 * Carries an UnreadInfoDto payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.UnreadInfoDto;

public class UnreadInfoEvent extends DataEvent {
	public UnreadInfoDto data;
}
