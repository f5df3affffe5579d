/*
 * Carries a UserListDto and an int userListType; the nested UserListType defines FOLLOWED_LIST as
 * 0 and FOLLOWER_LIST as 1.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.UserListDto;

public class UserListEvent extends DataEvent{
    public UserListDto data;
    public int userListType;
    public class UserListType{
        public static final int FOLLOWED_LIST = 0;
        public static final int FOLLOWER_LIST = 1;
    }
}
