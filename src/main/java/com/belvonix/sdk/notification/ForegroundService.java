/*
 * Runs a started, unbound service that moves itself to the foreground as soon as it is created,
 * showing an ongoing notification with a custom layout. Notification.startForegroundNotification
 * sets the static activity field and then starts the service. The static serviceIsLive flag is
 * turned on by onStartCommand and off by onDestroy, and that caller checks it before starting the
 * service again.
 */
package com.belvonix.sdk.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service {

    /**
     * Set to true only when onStartCommand runs, not in onCreate. It is static, so it is shared
     * across the process and goes back to false when the process restarts.
     */
    public static boolean serviceIsLive = false;

    /**
     * Written by Notification.startForegroundNotification before the service starts. When it is
     * non-null, it is used instead of the service as the context for the content PendingIntent.
     */
    public static Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        //设置为前台进程
        android.app.Notification notification = createForegroundNotification();
        // Shares Notification.NOTIFICATION_ID, so later posts under that id replace this notification.
        startForeground(Notification.NOTIFICATION_ID, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceIsLive = true;
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate again and re-posts the foreground notification.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceIsLive = false;
        //废弃当前通知
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }


    /**
     * 设置前台服务通知
     */
    private android.app.Notification createForegroundNotification() {
        // If this is null, the channel is not registered here, but the notification is still built
        // against CHANNEL_ID.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //适配8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same CHANNEL_ID as Notification.createNotificationChannel but with
            // IMPORTANCE_HIGH. Re-creating a channel that already exists does not raise its
            // importance.
            NotificationChannel channel = new NotificationChannel(Notification.CHANNEL_ID, Notification.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(Notification.CHANNEL_DESC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Create an explicit intent for an Activity in your app
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Both branches wrap the same launch intent with request code 0 and FLAG_UPDATE_CURRENT,
        // so they share one PendingIntent.
        PendingIntent pendingIntent = activity==null ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT):PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 构建通知
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, Notification.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentIntent(pendingIntent)
                .setCustomContentView(new RemoteViews(getPackageName(), R.layout.custom_notification_expand))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(false)
                .setGroup(Notification.CHANNEL_ID);

        // Ongoing plus no auto-cancel means the user cannot swipe the notification away, and
        // tapping it does not dismiss it.
        notificationCompat.setOngoing(true);
        notificationCompat.setWhen(System.currentTimeMillis());
        return notificationCompat.build();
    }
}
