/*
 * Standalone holder with a long planId and an int changeType; the nested PlanChangeType defines
 * ADD as 0 and MODIFY as 1.
 */
package com.alveza.morning.controller.event;

public class PlanChangeEvent {
	public class PlanChangeType {
		public static final int ADD = 0;
		public static final int MODIFY = 1;
	}

	public long planId;
	public int changeType;
}
