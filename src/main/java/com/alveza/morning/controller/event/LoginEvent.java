/*
 * Holds a Profile payload; ProFileEvent, ResetPswEvent and ModifyEvent also carry a Profile.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Profile;

public class LoginEvent extends DataEvent{
    public Profile data;
}
