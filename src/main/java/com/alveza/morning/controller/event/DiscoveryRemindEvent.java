/*
 * Carries a DiscoveryRemind payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.DiscoveryRemind;

public class DiscoveryRemindEvent extends DataEvent{
    public DiscoveryRemind data;
}
