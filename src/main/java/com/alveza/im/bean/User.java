/*
 * Read-only view of an IM user as decoded from JSON. Fields are package-private with no setters,
 * so Gson fills them by name and subclasses such as ChatContacts inherit them. The nested City
 * groups the city id and name.
 */
package com.alveza.im.bean;

public class User {
    String uuid;
    long ssoId;
    String name;
    String avatar;
    String source;
    String email;
    String message;
    String openId;
    String updatedAt;
    /**
     * Null when the response has no city object, so check it before calling getCity().getId().
     */
    City city;

    public String getUuid() {
        return uuid;
    }

    public long getSsoId() {
        return ssoId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSource() {
        return source;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public City getCity() {
        return city;
    }

    public static class City {
        int id;
        String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
