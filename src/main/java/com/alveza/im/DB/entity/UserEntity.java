/*
 * Plain mutable record of one IM user. It can be built empty, from an id alone, or with every
 * field at once, and each field has one getter and one setter. Compared with the JSON bean User,
 * it stores ssoid as a String rather than a long, flattens the city into cityId and cityName, and
 * names the timestamp updateAt instead of updatedAt. Code copying between the two types must
 * convert those fields by hand.
 */
package com.alveza.im.DB.entity;

/**
 * IM 用户（自己和联系人）
 */
public class UserEntity {

    /**
     * Boxed Long, so an entity that has not been given an id holds null instead of 0.
     */
    private Long id;
    private String uuid;
    private String ssoid;
    private String name;
    private String avatar;
    private String source;
    private String email;
    private String message;
    private String openId;
    /**
     * Primitive int, so an unset city reads as 0, not null, and cannot be told apart from a real
     * id of 0.
     */
    private int cityId;
    private String cityName;
    private String updateAt;

    public UserEntity() {
    }

    public UserEntity(Long id) {
        this.id = id;
    }

    /**
     * Takes all twelve fields in declaration order. Ten of them are Strings, so the compiler
     * cannot catch two String arguments passed in swapped positions.
     */
    public UserEntity(Long id, String uuid, String ssoid, String name, String avatar, String source, String email, String message, String openId, int cityId, String cityName, String updateAt) {
        this.id = id;
        this.uuid = uuid;
        this.ssoid = ssoid;
        this.name = name;
        this.avatar = avatar;
        this.source = source;
        this.email = email;
        this.message = message;
        this.openId = openId;
        this.cityId = cityId;
        this.cityName = cityName;
        this.updateAt = updateAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSsoid() {
        return ssoid;
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
