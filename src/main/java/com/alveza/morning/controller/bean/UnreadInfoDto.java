/*
 * Read-only pair of counts, comcount and likecount, both 0 unless assigned from outside.
 */
package com.alveza.morning.controller.bean;

public class UnreadInfoDto {

    private int comcount;
    private int likecount;

    public int getComcount() {
        return comcount;
    }

    public int getLikecount() {
        return likecount;
    }
}
