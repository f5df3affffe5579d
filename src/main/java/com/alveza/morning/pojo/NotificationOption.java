/*
 * Mutable holder for one reminder slot: a display time string, a description and whether the
 * reminder is on.
 */
package com.alveza.morning.pojo;

public class NotificationOption{
    //例：07:30
    private String time;

    //例：喝200ml。当闹钟响的时候，你大概已经有8个小时左右没有摄入水分了。 今日份的好习惯
    private String desc;

    /**
     * DrinkNotificationOptions overwrites this on every read from the drink plan's period flags,
     * so a value set here may not last.
     */
    private boolean switchOn;

    public NotificationOption(String time, String desc, boolean switchOn) {
        this.time = time;
        this.desc = desc;
        this.switchOn = switchOn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
