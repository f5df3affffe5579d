/*
 * Carries a UsersDetail payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.UsersDetail;

public class SearchUserEvent extends DataEvent {
    public UsersDetail data;
}
