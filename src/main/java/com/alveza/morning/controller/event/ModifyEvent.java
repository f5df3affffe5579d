/*
 * Carries a Profile in a field named profile, not data, alongside DataEvent's status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Profile;

public class ModifyEvent extends DataEvent{
    public Profile profile;
}
