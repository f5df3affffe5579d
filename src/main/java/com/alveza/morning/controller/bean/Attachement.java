/*
 * Holds a large and a small image URL and implements Parcelable so both can travel inside Intents
 * and Bundles.
 */
package com.alveza.morning.controller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Attachement implements Parcelable {

    private String bigurl;
    private String smallurl;

    public String getBigurl() {
        return bigurl;
    }

    public void setBigurl(String bigurl) {
        this.bigurl = bigurl;
    }

    public String getSmallurl() {
        return smallurl;
    }

    public void setSmallurl(String smallurl) {
        this.smallurl = smallurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, bigurl first and
        // then smallurl; swapping one side swaps the two URLs on arrival.
        dest.writeString(this.bigurl);
        dest.writeString(this.smallurl);
    }

    public Attachement() {
    }

    protected Attachement(Parcel in) {
        this.bigurl = in.readString();
        this.smallurl = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<Attachement> CREATOR = new Parcelable.Creator<Attachement>() {
        @Override
        public Attachement createFromParcel(Parcel source) {
            return new Attachement(source);
        }

        @Override
        public Attachement[] newArray(int size) {
            return new Attachement[size];
        }
    };
}
