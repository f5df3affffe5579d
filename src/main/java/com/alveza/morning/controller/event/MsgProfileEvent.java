/*
 * Carries a list of MsgProfile entries plus the inherited DataEvent status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.MsgProfile;

import java.util.List;

public class MsgProfileEvent extends DataEvent {
    public List<MsgProfile> data;
}
