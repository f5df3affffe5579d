/*
 * Holds banner data, an int indexcat plus title, pic and url strings, with only url settable. It
 * implements Parcelable, so an instance can be flattened into a Parcel by writeToParcel and
 * rebuilt through CREATOR.
 */
package com.alveza.morning.controller.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeBanner implements Parcelable {

    private int indexcat;
    private String title;
    private String pic;
    private String url;

    public int getIndexcat() {
        return indexcat;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.indexcat);
        dest.writeString(this.title);
        dest.writeString(this.pic);
        dest.writeString(this.url);
    }

    public HomeBanner() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the int, then title, pic and url;
     * reordering either side shifts values into the wrong fields.
     */
    protected HomeBanner(Parcel in) {
        this.indexcat = in.readInt();
        this.title = in.readString();
        this.pic = in.readString();
        this.url = in.readString();
    }

    /**
     * CREATOR is the static field the Parcelable contract looks up to rebuild instances and
     * arrays; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<HomeBanner> CREATOR = new Parcelable.Creator<HomeBanner>() {
        @Override
        public HomeBanner createFromParcel(Parcel source) {
            return new HomeBanner(source);
        }

        @Override
        public HomeBanner[] newArray(int size) {
            return new HomeBanner[size];
        }
    };
}
