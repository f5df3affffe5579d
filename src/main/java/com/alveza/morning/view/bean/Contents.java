/*
 * Holds one feed entry: author, plan, text, attachment list, like and comment counts, two flags
 * and two time strings. It is Parcelable so it can be written to and rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel carries no field names. Likes, comments and the like flag are the only fields with
 * setters, so they can be updated in place after a like or a comment.
 */
package com.alveza.morning.view.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alveza.morning.controller.bean.Attachement;

import java.util.List;

public class Contents implements Parcelable {

    private int feedid;
    private int userid;
    private String nickname;
    private String avatar;
    private long planid;
    private String planname;
    private int checkins;
    private String content;
    private List<Attachement> attachements;
    private int likes;
    private int comments;
    private boolean islike;
    private boolean isowned;
    private String createtime;
    private String timeStr;

    public int getFeedid() {
        return feedid;
    }

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getPlanid() {
        return planid;
    }

    public String getPlanname() {
        return planname;
    }

    public int getCheckins() {
        return checkins;
    }

    public String getContent() {
        return content;
    }

    public List<Attachement> getAttachements() {
        return attachements;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public boolean islike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public boolean isowned() {
        return isowned;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getTimeStr() {
        return timeStr;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.feedid);
        dest.writeInt(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeLong(this.planid);
        dest.writeString(this.planname);
        dest.writeInt(this.checkins);
        dest.writeString(this.content);
        // Read back at the same point with createTypedArrayList and Attachement.CREATOR.
        dest.writeTypedList(this.attachements);
        dest.writeInt(this.likes);
        dest.writeInt(this.comments);
        // Each boolean is written as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.islike ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isowned ? (byte) 1 : (byte) 0);
        dest.writeString(this.createtime);
        dest.writeString(this.timeStr);
    }

    public Contents() {
    }

    /**
     * Must mirror writeToParcel field for field. Moving or dropping one read misreads every field
     * after it.
     */
    protected Contents(Parcel in) {
        this.feedid = in.readInt();
        this.userid = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.planid = in.readLong();
        this.planname = in.readString();
        this.checkins = in.readInt();
        this.content = in.readString();
        this.attachements = in.createTypedArrayList(Attachement.CREATOR);
        this.likes = in.readInt();
        this.comments = in.readInt();
        this.islike = in.readByte() != 0;
        this.isowned = in.readByte() != 0;
        this.createtime = in.readString();
        this.timeStr = in.readString();
    }

    /**
     * Used by Parcel readers to rebuild single instances and arrays of this class.
     */
    public static final Parcelable.Creator<Contents> CREATOR = new Parcelable.Creator<Contents>() {
        @Override
        public Contents createFromParcel(Parcel source) {
            return new Contents(source);
        }

        @Override
        public Contents[] newArray(int size) {
            return new Contents[size];
        }
    };
}
