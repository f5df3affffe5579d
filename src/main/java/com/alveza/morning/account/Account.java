/*
 * Holder for the logged-in account: public fields for identity, profile, a token, an imid and a
 * set of URLs, with getters for many of them. Fields without getters, such as token, imid,
 * unionId, username, versionCode and initedchatuser, are accessed directly. toString shows only
 * four fields.
 */
package com.alveza.morning.account;

/**
 * 当前登录账号，由 AccountManager 维护并缓存到 SharedPreferences
 */
public class Account {

    /**
     * Primitive int; passing it to ApiConstants builders that take a long widens it without loss.
     */
    public int userId;
    public String account;
    public String avatar;
    public String backgroundurl;
    public String bio;
    public String city;
    public String commonShareUrl;
    public String email;
    public String imid;
    public String nickName;
    public String phone;
    public String province;
    public String sdcardir;
    public String token;
    public String unionId;
    public String username;
    public String uuid;
    public int sex;
    public int versionCode;
    /**
     * Defaults to false on a fresh Account.
     */
    public boolean initedchatuser;

    /**
     * The URL fields from here down start out null, and their getters return null until the fields
     * are filled.
     */
    public String aboutMeUrl;
    public String serviceAgreeUrl;
    public String appImgUrl;
    public String wxRecordUrl;
    public String morningPlanUrl;
    public String goodMorningUrl;
    public String wakeUpUrl;
    public String shareFeedUrl;
    public String shareDrinkUrl;
    public String shareInviteUrl;
    public String shareSleepUrl;
    public String sleepRemind;
    public String sleepGoodNight;

    public int getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackgroundurl() {
        return backgroundurl;
    }

    public String getBio() {
        return bio;
    }

    public String getCity() {
        return city;
    }

    public String getCommonShareUrl() {
        return commonShareUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getUuid() {
        return uuid;
    }

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public String getMorningPlanUrl() {
        return morningPlanUrl;
    }

    public String getGoodMorningUrl() {
        return goodMorningUrl;
    }

    public String getWakeUpUrl() {
        return wakeUpUrl;
    }

    public String getShareFeedUrl() {
        return shareFeedUrl;
    }

    public String getShareDrinkUrl() {
        return shareDrinkUrl;
    }

    public String getShareInviteUrl() {
        return shareInviteUrl;
    }

    public String getShareSleepUrl() {
        return shareSleepUrl;
    }

    public String getSleepRemind() {
        return sleepRemind;
    }

    public String getSleepGoodNight() {
        return sleepGoodNight;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Only userId, nickName, phone and uuid appear, so logging an Account does not print the token
     * or the URLs.
     */
    @Override
    public String toString() {
        return "Account{userId=" + userId + ", nickName='" + nickName + "', phone='" + phone + "', uuid='" + uuid + "'}";
    }
}
