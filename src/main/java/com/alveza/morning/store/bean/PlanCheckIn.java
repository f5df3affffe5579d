/*
 * LitePal row recording a check-in on a plan at a given time by a user.
 */
package com.alveza.morning.store.bean;

import com.alveza.morning.account.AccountManager;

import org.litepal.crud.DataSupport;

public class PlanCheckIn extends DataSupport {

    private long planId;
    private long time;
    private long uid;

    public PlanCheckIn() {
    }

    /**
     * The two-argument form takes uid from the account that AccountManager currently returns.
     */
    public PlanCheckIn(long planId, long time) {
        this(planId, time, AccountManager.getInstance().getAccount().getUserId());
    }

    public PlanCheckIn(long planId, long time, long uid) {
        this.planId = planId;
        this.time = time;
        this.uid = uid;
    }

    public long getTime() {
        return time;
    }
}
