/*
 * Asks the server whether a newer version exists and shows an update dialog when it does.
 * checkVersion keeps the context, registers on the default EventBus and stores the id of the
 * request sent through HttpController. onEventMainThread accepts only the CheckVersionEvent that
 * carries that id, then unregisters and drops the context, so each check shows at most one dialog.
 * A second checkVersion before the reply replaces the stored id, and the earlier reply is then
 * ignored.
 */
package com.alveza.morning.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alveza.morning.controller.HttpController;
import com.alveza.morning.controller.bean.CheckVersionDto;
import com.alveza.morning.controller.event.CheckVersionEvent;
import com.alveza.morning.utils.AndroidUtils;

import de.greenrobot.event.EventBus;

/**
 * 版本检查：有新版本时提示更新
 */
public class VersionManager {

    private static final VersionManager INSTANCE = new VersionManager();

    private Context mContext;
    private int mTaskId;

    private VersionManager() {
    }

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public void checkVersion(Context context) {
        mContext = context;
        // Registering the same subscriber twice on EventBus throws, so repeat checks reuse the
        // existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mTaskId = HttpController.checkVersion(getChannel(context), AndroidUtils.getAppVersionName(context));
    }

    /**
     * EventBus calls this on the main thread because of the method name, which is where the dialog
     * can be built.
     */
    public void onEventMainThread(CheckVersionEvent event) {
        if (event.id != mTaskId) {
            return;
        }
        EventBus.getDefault().unregister(this);
        final Context context = mContext;
        // Clearing the field stops this static singleton from keeping the context, often an
        // activity, alive after the reply.
        mContext = null;
        final CheckVersionDto dto = event.data;
        // The dialog is skipped when the context is gone or its activity is finishing, or when the
        // reply has no data, no download URL, or says no update is needed.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()) || dto == null || TextUtils.isEmpty(dto.getUrl())
                || !dto.isUpdate()) {
            return;
        }
        // With version "2.1" the title becomes "发现新版本 2.1"; with no version only the prefix is
        // shown.
        String title = "发现新版本" + (TextUtils.isEmpty(dto.getVersion()) ? "" : " " + dto.getVersion());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(dto.getDescription())
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndroidUtils.browse(context, dto.getUrl());
                    }
                })
                .create()
                .show();
    }

    /**
     * Reads the UMENG_CHANNEL meta-data value from the manifest and returns "" when it is absent
     * or the package lookup fails.
     */
    private static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
