/*
 * Carries a Profile payload along with DataEvent's id, state, message and error code.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Profile;

public class ProFileEvent extends DataEvent{
    public Profile data;
}
