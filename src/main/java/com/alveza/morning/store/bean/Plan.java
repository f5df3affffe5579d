/*
 * Holds one plan's settings, reminder time and check-in counters as a LitePal row (it extends
 * DataSupport, so save() persists it), and also as a Parcelable that can pass between Android
 * components. The nested classes give names to the int codes stored in planId, planType,
 * remindType and checkinType. writeToParcel and the Parcel constructor are a pair that must move
 * the fields in one shared order, and CREATOR calls that constructor. getJoinYear and getJoinMonth
 * derive numbers from the joinDate text.
 */
package com.alveza.morning.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alveza.morning.controller.bean.HomeBanner;

import org.litepal.crud.DataSupport;

public class Plan extends DataSupport implements Parcelable {
    /**
     * Known planId values; planId is a long, so these ints are widened when compared with it or
     * assigned to it.
     */
    public class PlanId {
        public static final int MORNING = 1; // 起床
        public static final int DRINK = 2; // 喝水
        public static final int EARLYSLEEP = 3;  // 早睡
    }

    /**
     * Codes for planType; 0 marks an added recommended plan, and StoreController.deletePlan
     * removes rows by matching plantype=0.
     */
    public class PlanType {
        //已添加的推荐计划
        public static final int RECOM_ADDED = 0;
        // 纯文字提醒
        public static final int REMIND = 1;
        // 倒计时
        public static final int COUNTDOWN = 2;
        //跳转到计划详情页，功能介绍
        public static final int RECOM_INTRO = 3;
        //跳转到banner落地页
        public static final int BANNER = 4;
    }

    /**
     * Codes for remindType, saying how the user is reminded; NO_REMIND means there is no reminder.
     */
    public class RemindTypeConst {
        // 闹钟
        public static final int ALARM_SETTING = 1;
        // 状态栏提醒(用户自设)
        public static final int NOTIFICATION_SETTING = 2;
        // 状态栏提醒(开机后备用)
        public static final int NOTIFICATION_FIXED = 3;
        // 没有提醒
        public static final int NO_REMIND = 4;
    }

    /**
     * Codes for checkinType, the way a check-in is recorded.
     */
    public class CheckinTypeConst {
        // 普通打卡
        public static final int NORMAL = 1;
        // 定时计时
        public static final int TIMING = 2;
        // 图片打卡
        public static final int PHOTO = 3;
    }

    /**
     * Row id of this record, distinct from planId; StoreController looks plans up by either
     * column.
     */
    private long id;
    private long planId;
    private String planName;
    private int planType;
    private boolean enable;
    /**
     * Sort key: StoreController.getAllPlans lists a user's plans by seqno descending, and
     * updatePlanSeq rewrites it.
     */
    private long seqNo;
    private long userId;
    private int checkinType;
    /**
     * maxCheckin, totalCheckin and sucsCheckin are counts; StoreController.updatePlanCheckNum
     * overwrites the total and success counts together.
     */
    private int maxCheckin;
    private int totalCheckin;
    private int sucsCheckin;
    private int remindType;
    private int period;
    /**
     * The reminder time is kept as text in hour and min; StoreController.updatePlan writes them
     * together with enable and period.
     */
    private String hour;
    private String min;

    private String bgSmallImgUrl;
    private String chekinImg;

    /**
     * Split on '-' by getJoinYear and getJoinMonth; when it is non-empty, its first two parts must
     * parse as ints.
     */
    private String joinDate;
    protected String bgBigImgUrl;
    protected String detail;
    protected int joins;
    protected boolean isJoin;
    protected PlanMusic planMusic;
    protected HomeBanner homeBanner;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setIsJoin(boolean isJoin) {
        this.isJoin = isJoin;
    }

    public int getJoins() {
        return joins;
    }

    public void setJoins(int joins) {
        this.joins = joins;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public HomeBanner getHomeBanner() {
        return homeBanner;
    }

    public void setHomeBanner(HomeBanner homeBanner) {
        this.homeBanner = homeBanner;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getBgBigImgUrl() {
        return bgBigImgUrl;
    }

    public void setBgBigImgUrl(String bgBigImgUrl) {
        this.bgBigImgUrl = bgBigImgUrl;
    }

    public String getBgSmallImgUrl() {
        return bgSmallImgUrl;
    }

    public void setBgSmallImgUrl(String bgSmallImgUrl) {
        this.bgSmallImgUrl = bgSmallImgUrl;
    }

    public int getCheckinType() {
        return checkinType;
    }

    public void setCheckinType(int checkinType) {
        this.checkinType = checkinType;
    }

    public String getChekinImg() {
        return chekinImg;
    }

    public void setChekinImg(String chekinImg) {
        this.chekinImg = chekinImg;
    }

    public int getMaxCheckin() {
        return maxCheckin;
    }

    public void setMaxCheckin(int maxCheckin) {
        this.maxCheckin = maxCheckin;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public int getTotalCheckin() {
        return totalCheckin;
    }

    public void setTotalCheckin(int totalCheckin) {
        this.totalCheckin = totalCheckin;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSucsCheckin() {
        return sucsCheckin;
    }

    public void setSucsCheckin(int sucsCheckin) {
        this.sucsCheckin = sucsCheckin;
    }

    public PlanMusic getPlanMusic() {
        return planMusic;
    }

    public void setPlanMusic(PlanMusic planMusic) {
        this.planMusic = planMusic;
    }

    /**
     * Needed because declaring Plan(Parcel) removes the implicit no-argument constructor; LitePal
     * uses it to build the rows returned by find().
     */
    public Plan() {

    }


    /**
     * 0 means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a field here needs the same change there, or every later
     * value is read from the wrong bytes. Booleans are written as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.planName);
        dest.writeLong(this.planId);
        dest.writeInt(this.planType);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeLong(this.seqNo);
        dest.writeLong(this.userId);
        dest.writeInt(this.checkinType);
        dest.writeInt(this.maxCheckin);
        dest.writeInt(this.totalCheckin);
        dest.writeInt(this.sucsCheckin);
        dest.writeInt(this.remindType);
        dest.writeInt(this.period);
        dest.writeString(this.hour);
        dest.writeString(this.min);
        dest.writeString(this.bgSmallImgUrl);
        dest.writeString(this.chekinImg);
        dest.writeString(this.detail);
        dest.writeInt(this.joins);
        dest.writeByte(this.isJoin ? (byte) 1 : (byte) 0);
        dest.writeString(this.bgBigImgUrl);
        // Nested objects are written together with their class name so they can be rebuilt on
        // read; a null reference is written as a null marker.
        dest.writeParcelable(this.homeBanner, 0);
        dest.writeParcelable(this.planMusic, 0);
        dest.writeString(this.joinDate);
    }

    /**
     * Mirrors writeToParcel step by step: for example, planName is read right after id and before
     * planId, just as it was written. Any byte other than 0 reads as true.
     */
    protected Plan(Parcel in) {
        this.id = in.readLong();
        this.planName = in.readString();
        this.planId = in.readLong();
        this.planType = in.readInt();
        this.enable = in.readByte() != 0;
        this.seqNo = in.readLong();
        this.userId = in.readLong();
        this.checkinType = in.readInt();
        this.maxCheckin = in.readInt();
        this.totalCheckin = in.readInt();
        this.sucsCheckin = in.readInt();
        this.remindType = in.readInt();
        this.period = in.readInt();
        this.hour = in.readString();
        this.min = in.readString();
        this.bgSmallImgUrl = in.readString();
        this.chekinImg = in.readString();
        this.detail = in.readString();
        this.joins = in.readInt();
        this.isJoin = in.readByte() != 0;
        this.bgBigImgUrl = in.readString();
        // Each nested Parcelable needs its own class's loader so its CREATOR can be found.
        this.homeBanner = in.readParcelable(HomeBanner.class.getClassLoader());
        this.planMusic = in.readParcelable(PlanMusic.class.getClassLoader());
        this.joinDate = in.readString();
    }

    /**
     * Android uses this static CREATOR field to rebuild Plan objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel source) {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };


    /**
     * Returns the int before the first '-' of joinDate, so "5-3" gives 5, and returns 0 when
     * joinDate is null or empty. Text that is not a number makes parseInt throw
     * NumberFormatException.
     */
    public int getJoinYear() {
        int year = 0;
        if (joinDate != null && joinDate.length() > 0) {
            String[] strings = joinDate.split("-");
            year = Integer.parseInt(strings[0]);
        }
        return year;
    }

    /**
     * Returns the int between the first and second '-', so "5-3" gives 3, and returns 0 for a null
     * or empty joinDate. A non-empty value with no '-' has no second part, so strings[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getJoinMonth() {
        int month = 0;
        if (joinDate != null && joinDate.length() > 0) {
            String[] strings = joinDate.split("-");
            month = Integer.parseInt(strings[1]);
        }
        return month;
    }

}
