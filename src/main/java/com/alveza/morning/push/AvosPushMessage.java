/*
 * Shows one notification titled with the app label and carrying the given message. Tapping it
 * opens MainActivity and dismisses it. Because the id is fixed, each call replaces the previous
 * notification.
 */
package com.alveza.morning.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alveza.morning.view.activity.MainActivity;

/**
 * 本地通知栏消息
 */
public class AvosPushMessage {

    private static final String CHANNEL_ID = "morning_push";
    private static final int NOTIFICATION_ID = 1;

    public static void pushMessage(Context context, String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent. FLAG_IMMUTABLE is
        // added only on API 23 and up, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from API 26. Creating an existing channel again does not reset
            // the user's settings for it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // The icon is 0 when the application declares none, so a system icon is used instead.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
