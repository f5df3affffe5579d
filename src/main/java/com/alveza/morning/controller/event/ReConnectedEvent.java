/*
 * Standalone holder with no base class: three strings (target id, content, time) and three boolean
 * flags.
 */
package com.alveza.morning.controller.event;

/**
 * 重新连接事件
 */
public class ReConnectedEvent {
    public boolean needRing;
    public String targetId;
    public String content;
    public String time;
    public boolean needAddUnread;
    public boolean clearUnread;
}
