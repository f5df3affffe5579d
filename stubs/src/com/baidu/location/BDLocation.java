// Stand-in for the Baidu location SDK BDLocation: a location result (here only "no fix").
package com.baidu.location;

public class BDLocation {

    public static final int TypeCriteriaException = 62;

    private final int locType;
    private final String city;

    BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }
}
