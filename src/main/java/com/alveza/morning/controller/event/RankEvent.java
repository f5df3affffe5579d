/*
 * Holds a Ranking in a field named ranking rather than data, plus DataEvent status fields.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Ranking;

public class RankEvent extends DataEvent{
    public Ranking ranking;
}
