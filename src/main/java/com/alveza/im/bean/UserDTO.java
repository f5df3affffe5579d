/*
 * Exposes a single User both as a public field and through a getter.
 */
package com.alveza.im.bean;

public class UserDTO {
    public User user;

    public User getUser() {
        return user;
    }
}
