/*
 * Pairs a ContentDto payload with an int componentId on top of DataEvent's status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.ContentDto;

public class ContentEvent extends DataEvent{
    public int componentId;
    public ContentDto data;
}
