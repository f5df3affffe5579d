/*
 * Starts screens: another installed app through its launcher intent, or a fragment class hosted in
 * SubActivity. SubActivity receives the fragment class name under "clazz" and its Bundle under
 * "args". A context that implements BaseActivity.IActivityIntentHandler gets the intent itself.
 * getTopActivity reports the class name of the top activity in the foreground task.
 */
package com.alveza.morning.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alveza.morning.R;
import com.alveza.morning.view.activity.SubActivity;
import com.alveza.morning.view.base.BaseActivity;

import java.util.List;

/**
 * Activity打开类
 */

public class ActivityUtils {

    /**
     * The package's launch intent is null when the package is not installed or has no launcher
     * activity; that case shows a toast and starts nothing. NEW_TASK lets a non-activity context
     * start it.
     */
    public static void  openActivity(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            context.startActivity(intent);
        } else {
            ToastUtils.showShort(context, "窗体打开失败");
        }
    }

    /**
     * 开启一个子样式框
     *
     * @param context 上下文
     * @param clazz   目标子样式框的类名
     * @param args    启动子样式框需要传递的参数
     */
    public static void startFragment(Context context, String clazz, Bundle args) {

        // Defaults to the slide animation.
        startFragment(context, clazz, args, true);
    }

    /**
     * 开启一个子样式框
     *
     * @param context 上下文
     * @param clazz   目标子样式框的类名
     * @param args    启动子样式框需要传递的参数
     * @param isAnim  是否使用滑动切换动画
     */
    public static void startFragment(Context context, String clazz, Bundle args, boolean isAnim) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null Bundle is replaced so the "anim" flag always has a Bundle to go into.
        if (args == null) {
            args = new Bundle();
        }
        intent.putExtra("clazz", clazz);
        args.putBoolean("anim", isAnim);
        intent.putExtra("args", args);

        // A handler context decides itself how to show the fragment, and no transition is
        // overridden on that path.
        if (context instanceof BaseActivity.IActivityIntentHandler) {
            ((BaseActivity.IActivityIntentHandler) context).handleIntent(intent);
        } else {
            intent.setClass(context, SubActivity.class);
            context.startActivity(intent);

            // overridePendingTransition exists only on Activity, so other contexts keep the
            // default transition; passing 0, 0 turns the animation off.
            if (context instanceof Activity) {
                if (isAnim) {
                    ((Activity) context).overridePendingTransition(R.anim.open_slide_in, R.anim.open_slide_out);
                } else {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }
        }
    }

    /**
     * Unlike startFragment, this adds no "anim" flag and puts args as given, possibly null. The
     * result comes back to the fragment's onActivityResult with requestCode.
     */
    public static void startFragmentForResult(Fragment fragment, String clazz, Bundle args, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(fragment.getActivity(), SubActivity.class);

        intent.putExtra("clazz", clazz);
        intent.putExtra("args", args);

        fragment.startActivityForResult(intent, requestCode);
    }

    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // Asks for at most one task and takes element 0, the foreground one.
        ActivityManager.RunningTaskInfo cf = runningTaskInfos.get(0);
        ComponentName topAcName = cf.topActivity;
        return topAcName.getClassName();
    }
}
