/*
 * Holds a PlanTimingStatistic payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.PlanTimingStatistic;

public class TimingStatisticEvent extends DataEvent {
	public PlanTimingStatistic data;
}
