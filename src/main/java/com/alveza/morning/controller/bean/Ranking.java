/*
 * Read-only record of a myrank number, a rank URL and the top-ranked user as a UserSimpleProfile,
 * null unless assigned from outside.
 */
package com.alveza.morning.controller.bean;

public class Ranking {

    private int myrank;
    private String rankUrl;
    private UserSimpleProfile toprankUser;

    public int getMyrank() {
        return myrank;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public UserSimpleProfile getToprankUser() {
        return toprankUser;
    }
}
