/*
 * Carries a RecordMusicDto payload together with the status fields inherited from DataEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.RecordMusicDto;

public class RecordMusicEvent extends DataEvent{
    public RecordMusicDto data;
}
