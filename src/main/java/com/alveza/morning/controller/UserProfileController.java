/*
 * Copies an account's bio, city, phone, email, nickname, sex and province into a new Profile.
 */
package com.alveza.morning.controller;

import com.alveza.morning.account.Account;
import com.alveza.morning.controller.bean.Profile;

public class UserProfileController {

    /**
     * A null account makes the first getter call throw NullPointerException.
     */
    public static Profile getProfile(Account account) {
        Profile profile = new Profile();
        profile.setBio(account.getBio());
        profile.setCity(account.getCity());
        profile.setPhone(account.getPhone());
        profile.setEmail(account.getEmail());
        profile.setNickname(account.getNickName());
        profile.setSex(account.getSex());
        profile.setProvince(account.getProvince());
        return profile;
    }
}
