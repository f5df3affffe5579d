/*
 * Holds a full user profile: identity fields (userid, username, account, token, uuid, unionid,
 * imid), display fields (nickname, avatar, backgroundurl, sex, bio), email and phone, province and
 * city, a relation value and three counts. Setters exist only for uuid, nickname, avatar, sex,
 * bio, email, phone, province and city; the other identity fields, backgroundurl, relation and the
 * counts are read-only here.
 */
package com.alveza.morning.controller.bean;

public class Profile {

    private int userid;
    private String username;
    private String account;
    private String token;
    private String uuid;
    private String unionid;
    private String imid;
    private String nickname;
    private String avatar;
    private String backgroundurl;
    /**
     * sex is an int whose value is not checked; any int passed to setSex is stored.
     */
    private int sex;
    private String bio;
    private String email;
    private String phone;
    private String province;
    private String city;
    private int relation;
    private int followeescount;
    private int followerscount;
    /**
     * The three counts have no setters, so an updated count has to arrive in a new Profile object
     * or be written reflectively.
     */
    private int seedscount;

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getImid() {
        return imid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackgroundurl() {
        return backgroundurl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getRelation() {
        return relation;
    }

    public int getFolloweescount() {
        return followeescount;
    }

    public int getFollowerscount() {
        return followerscount;
    }

    public int getSeedscount() {
        return seedscount;
    }
}
