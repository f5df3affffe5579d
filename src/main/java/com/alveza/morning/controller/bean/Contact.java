/*
 * Holds a user id, nickname, account and relation value; nickname, account and relation can be
 * changed, while userid has only a getter.
 */
package com.alveza.morning.controller.bean;

public class Contact {

    /**
     * No setter or constructor assigns userid, so it stays 0 unless set reflectively.
     */
    private int userid;
    private String nickname;
    private String account;
    private int relation;

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
