/*
 * Carries an Attention payload, the same type AttentionEvent holds, plus DataEvent status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Attention;

public class PlanSettingEvent extends DataEvent{
    public Attention data;
}
