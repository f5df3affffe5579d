/*
 * Mutable record of four longs, plain_id, user_id, timing and create_at, each with a getter and
 * setter.
 */
package com.alveza.morning.controller.bean;

public class SecondsRecord {

    private long plain_id;
    private long user_id;
    /**
     * timing and create_at are raw longs; this class fixes no unit or epoch, so readers and
     * writers must agree on one.
     */
    private long timing;
    private long create_at;

    public long getPlain_id() {
        return plain_id;
    }

    public void setPlain_id(long plain_id) {
        this.plain_id = plain_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getTiming() {
        return timing;
    }

    public void setTiming(long timing) {
        this.timing = timing;
    }

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }
}
