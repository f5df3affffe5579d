package com.alveza.morning;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alveza.morning.config.AppConfig;
import com.alveza.morning.controller.HttpController;

import org.litepal.LitePal;

public class App extends Application {

    private static App instance;

    public static Handler mainHandle;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandle = new Handler(Looper.getMainLooper());

        LitePal.initialize(this);
        AppConfig.init(this);
        HttpController.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Fresco.initialize(this);
    }
}
