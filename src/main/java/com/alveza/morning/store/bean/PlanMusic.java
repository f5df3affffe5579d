/*
 * Music entry of a plan that LitePal can store and that can travel between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same five fields in the same
 * order: planId, userId, name, type, duration. A field that is added or reordered must be changed
 * in both places, or reading yields shifted values. CREATOR is what the framework uses to rebuild
 * instances.
 */
package com.alveza.morning.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class PlanMusic extends DataSupport implements Parcelable {

    private long planId;
    private int userId;
    private String name;
    private int type;
    private long duration;

    /**
     * planId and userId have setters but no getters in this class.
     */
    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public PlanMusic() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.planId);
        dest.writeInt(this.userId);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeLong(this.duration);
    }

    /**
     * Each value is read with the reader that matches its writer: long for planId and duration,
     * int for userId and type.
     */
    protected PlanMusic(Parcel in) {
        this.planId = in.readLong();
        this.userId = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        this.duration = in.readLong();
    }

    public static final Parcelable.Creator<PlanMusic> CREATOR = new Parcelable.Creator<PlanMusic>() {
        @Override
        public PlanMusic createFromParcel(Parcel source) {
            return new PlanMusic(source);
        }

        @Override
        public PlanMusic[] newArray(int size) {
            return new PlanMusic[size];
        }
    };
}
