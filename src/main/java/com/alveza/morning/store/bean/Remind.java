/*
 * Reminder time and message for a plan, storable by LitePal and passable as a Parcelable.
 * writeToParcel and the Parcel constructor both use the order planId, hour, minute, remindMsg, and
 * the two must stay in step.
 */
package com.alveza.morning.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class Remind extends DataSupport implements Parcelable {

    private long planId;
    /**
     * Within this class, hour, minute and remindMsg are assigned only by the Parcel constructor;
     * there are no setters for them.
     */
    private int hour;
    private int minute;
    private String remindMsg;

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getRemindMsg() {
        return remindMsg;
    }

    public Remind() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.planId);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeString(this.remindMsg);
    }

    protected Remind(Parcel in) {
        this.planId = in.readLong();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.remindMsg = in.readString();
    }

    public static final Parcelable.Creator<Remind> CREATOR = new Parcelable.Creator<Remind>() {
        @Override
        public Remind createFromParcel(Parcel source) {
            return new Remind(source);
        }

        @Override
        public Remind[] newArray(int size) {
            return new Remind[size];
        }
    };
}
