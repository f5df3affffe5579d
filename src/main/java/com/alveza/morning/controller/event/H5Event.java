/*
 * Carries an H5Urls payload alongside the status and error fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.H5Urls;

public class H5Event extends DataEvent {
    public H5Urls data;
}
