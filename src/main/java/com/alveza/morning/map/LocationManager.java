/*
 * Finds the user's city with the Baidu location client and posts the outcome on the default
 * EventBus as a MapLocationEvent. The single instance is created lazily and owns one client, built
 * on the application context, with address lookup on and this object as its listener. Each
 * getUserLocationCity call restarts the client, and the first fix received stops it again, so each
 * request yields one event.
 */
package com.alveza.morning.map;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alveza.morning.App;
import com.alveza.morning.controller.event.MapLocationEvent;

import de.greenrobot.event.EventBus;

/**
 * 定位用户所在城市，结果以 MapLocationEvent 发出
 */
public class LocationManager implements BDLocationListener {

    private static LocationManager instance;

    public LocationClient mLocationClient;

    /**
     * Address lookup is turned on so that the fix carries address fields such as the city.
     */
    private LocationManager(Context context) {
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager(App.getInstance());
        }
        return instance;
    }

    /**
     * A client that is already running is stopped first, so the start begins a fresh request.
     */
    public void getUserLocationCity(Context context) {
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        mLocationClient.stop();
        MapLocationEvent event = new MapLocationEvent();
        String city = location != null ? location.getCity() : null;
        if (!TextUtils.isEmpty(city)) {
            // A trailing 市 is dropped, so "北京市" becomes "北京".
            if (city.endsWith("市")) {
                city = city.substring(0, city.length() - 1);
            }
            event.mUserCity = city;
            event.result = true;
        } else {
            // A null location or an empty city posts an event with result false and no city.
            event.result = false;
        }
        EventBus.getDefault().post(event);
    }
}
