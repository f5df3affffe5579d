/*
 * Static helpers that wrap Android system services and intents. Most are stateless calls. Only
 * vibration keeps state: a static Vibrator set by vibrate and cleared by stopVibrate, so a later
 * call from anywhere can cancel a vibration started elsewhere.
 */
package com.alveza.morning.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtils {
    /**
     * Pattern for Vibrator.vibrate: wait 500 ms, then vibrate 1000 ms. With repeat index 0 it
     * loops from the start until cancelled.
     */
    private static final long[] VIBRATE_PATTERN = {500, 1000};
    private static Vibrator sVibrator;

    public static void browse(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void phoneCall(Context context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package lookup fails, just as getAppVersionName returns "" in that
        // case.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean haveInstallApp(Context context, String packageName) {
        try {
            // Flags 0 fetch only basic info; a NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideSoftKeyBoard(Window window) {
        View view = window.getCurrentFocus();
        // When no view has focus, the decor view still supplies the window token needed to hide
        // the keyboard.
        if (view == null) {
            view = window.getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getMusicVolume(Context context) {
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxMusicVolume(Context context) {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setMusicVolume(Context context, int volume) {
        // Flag 0 sets the volume without showing the system volume panel.
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * 静音或震动模式
     */
    public static boolean isSilent(Context context) {
        // Vibrate mode and silent mode both count as silent.
        return getAudioManager(context).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 持续震动，直到 stopVibrate()
     */
    public static void vibrate(Context context) {
        // Any running pattern is cancelled first, so at most one repeating vibration started here
        // runs at a time.
        stopVibrate();
        // The application context is used because the Vibrator stays in a static field after this
        // call returns.
        sVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (sVibrator != null) {
            sVibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    public static void stopVibrate() {
        if (sVibrator != null) {
            sVibrator.cancel();
            sVibrator = null;
        }
    }
}
