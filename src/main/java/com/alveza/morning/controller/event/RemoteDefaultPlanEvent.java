/*
 * Carries RemoteDefaultPlans plus a long planId and an isHomefragment flag, on top of DataEvent's
 * status and error fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.RemoteDefaultPlans;

public class RemoteDefaultPlanEvent extends DataEvent{
    public RemoteDefaultPlans data;
    public boolean isHomefragment;
    public long planId;
}
