/*
 * Stores one tool entry of a plan (planId, toolCat and title) as a LitePal row and passes it
 * through Parcels. CREATOR reads the three fields back in the order writeToParcel writes them.
 */
package com.alveza.morning.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class PlanTool extends DataSupport implements Parcelable {

    private long planId;

    private int toolCat;

    private String title;

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public int getToolCat() {
        return toolCat;
    }

    public void setToolCat(int toolCat) {
        this.toolCat = toolCat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.planId);
        dest.writeInt(this.toolCat);
        dest.writeString(this.title);
    }


    /**
     * Rebuilds a tool with the no-argument constructor and sets its private fields directly, which
     * code nested in the same class may do. The read order (long, int, String) must match
     * writeToParcel.
     */
    public static final Creator<PlanTool> CREATOR = new Creator<PlanTool>() {
        @Override
        public PlanTool createFromParcel(Parcel source) {
            PlanTool tool = new PlanTool();
            tool.planId = source.readLong();
            tool.toolCat = source.readInt();
            tool.title = source.readString();
            return tool;
        }

        @Override
        public PlanTool[] newArray(int size) {
            return new PlanTool[size];
        }
    };
}
