/*
 * Application subclass that exposes itself and a main-thread Handler through static fields and
 * initializes the app's libraries in onCreate. It then seeds the local store with the bundled
 * alarm sounds when no source-type-0 entry exists yet.
 */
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
import com.alveza.morning.store.bean.FileInfo;
import com.alveza.morning.store.controller.StoreController;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    /** the bundled alarm sounds (assets/music) and their names */
    private static final String[][] ASSET_MUSICS = {{"kn.mp3", "卡农"}, {"andxj.mp3", "安妮的仙境"},
            {"tkzc.mp3", "天空之城"}, {"fly.mp3", "Fly"}, {"memory.mp3", "Memory"}, {"newMorning.mp3", "New Morning"}};

    /**
     * Null until onCreate runs, so getInstance and getContext return null if called earlier.
     */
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
        // Set before any initializer runs, so code they call can already use getContext().
        instance = this;
        mainHandle = new Handler(Looper.getMainLooper());

        LitePal.initialize(this);
        AppConfig.init(this);
        HttpController.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Fresco.initialize(this);
        // Called last, after LitePal and the other libraries are initialized.
        addAssetMusics();
    }

    private void addAssetMusics() {
        // Once any source-type-0 row exists nothing is added. Removing only some of them does not
        // bring them back; removing all of them reseeds on the next launch.
        if (!StoreController.getInstance().getFileInfosBySrcType(0).isEmpty()) {
            return;
        }
        List<FileInfo> infos = new ArrayList<>();
        for (String[] music : ASSET_MUSICS) {
            FileInfo info = new FileInfo();
            info.setSrcType(0);
            // fileId holds the asset file name and fileName the display name.
            info.setFileId(music[0]);
            info.setFileName(music[1]);
            infos.add(info);
        }
        StoreController.getInstance().addFileInfos(infos);
    }
}
