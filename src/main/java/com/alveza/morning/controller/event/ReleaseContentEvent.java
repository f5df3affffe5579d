/*
 * Carries a Contents object from the view.bean package rather than controller.bean.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.view.bean.Contents;

public class ReleaseContentEvent extends DataEvent {
    public Contents data;
}
