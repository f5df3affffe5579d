/*
 * Standalone holder for one Voice object, shaped the same as RecordEvent.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Voice;

public class VoiceEvent {
    public Voice voice;
}
