/*
 * Holds a HomeBannerDto payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.HomeBannerDto;

public class HomeBannerEvent extends DataEvent{
    public HomeBannerDto data;
}
