/*
 * Posts ongoing notifications with custom layouts for the Unity activity and starts
 * ForegroundService, all through static methods that take no arguments. Each public method reads
 * UnityPlayer.currentActivity and does its work on that activity's UI thread. The two
 * startSentNotification methods differ only in their RemoteViews layout. Both post under
 * NOTIFICATION_ID, the same id ForegroundService passes to startForeground, so each post replaces
 * whatever is shown under that id. startForegroundNotification passes the activity to
 * ForegroundService through a static field and skips starting the service while serviceIsLive is
 * true.
 */
package com.belvonix.sdk.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

public class Notification {

    /**
     * Shared by both channel creators and also used as the group key, so every notification posted
     * here falls into one group.
     */
    public static final String CHANNEL_ID = "happy_slice";

    /**
     * One id for every notification posted here and for the foreground service notification.
     */
    public static final int NOTIFICATION_ID = 10001;

    /**
     * Shown to the user as the channel's name in the system notification settings.
     */
    public static final String CHANNEL_NAME = "切个大红包";

    public static final String CHANNEL_DESC = "有新的红包飞来了，快来切切看吧！";

    /**
     * Called before every post, and repeating it is harmless because re-registering an existing
     * channel keeps its settings.
     */
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // DEFAULT here, while ForegroundService registers the same channel with HIGH; the
            // first registration on a device fixes the importance.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void startSentNotification() {
        // The activity Unity is currently showing; it serves both as the context and as the target
        // for the UI-thread post.
        final Activity context = UnityPlayer.currentActivity;
        // The work is posted to the UI thread, so the caller returns before the notification is
        // shown.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createNotificationChannel(context);
                // Create an explicit intent for an Activity in your app
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // Request code 0 and FLAG_UPDATE_CURRENT make this the same PendingIntent that
                // ForegroundService creates.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.custom_notification_expand))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(false)
                        .setGroup(CHANNEL_ID);

                notificationCompat.setOngoing(true);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Reusing NOTIFICATION_ID replaces the previous notification, including the
                // foreground service's notification while that service runs.
                notificationManager.notify(NOTIFICATION_ID, notificationCompat.build());
            }
        });
    }

    /**
     * Same as startSentNotification, except it uses the custom_notification_bigpic layout.
     */
    public static void startSentNotification_2() {
        final Activity context = UnityPlayer.currentActivity;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createNotificationChannel(context);
                // Create an explicit intent for an Activity in your app
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(new RemoteViews(context.getPackageName(), R.layout.custom_notification_bigpic))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(false)
                        .setGroup(CHANNEL_ID);

                notificationCompat.setOngoing(true);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(NOTIFICATION_ID, notificationCompat.build());
            }
        });
    }

    public static void startForegroundNotification() {
        final Activity activity = UnityPlayer.currentActivity;
        // Unity may not have an activity yet; in that case nothing is started.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigned even when the service is already running, so the next onCreate uses the
                // most recent activity.
                ForegroundService.activity = activity;
                // The flag becomes true only once onStartCommand has run, so it blocks repeat
                // starts only after a start has gone through.
                if (!ForegroundService.serviceIsLive) {
                    Intent mForegroundService = new Intent(activity, ForegroundService.class);
                    try {
                        //兼容8.0
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //监听ui线程空闲时启动
                            MessageQueue queue = Looper.getMainLooper().getQueue();
                            // Waits until the main looper has no pending messages, then starts the
                            // service only if the activity is neither finishing nor destroyed.
                            queue.addIdleHandler(new MessageQueue.IdleHandler() {
                                @Override
                                public boolean queueIdle() {
                                    if (!activity.isFinishing()
                                            && !activity.isDestroyed()) {
                                        // startForegroundService requires the service to call
                                        // startForeground shortly afterwards, which
                                        // ForegroundService.onCreate does.
                                        activity.startForegroundService(mForegroundService);
                                    }
                                    // Returning false removes this idle handler after it runs
                                    // once.
                                    return false;
                                }
                            });
                        } else {
                            // Below API 26 a plain startService is enough, and onCreate still
                            // moves the service to the foreground.
                            activity.startService(mForegroundService);
                        }
                    } catch (Throwable e) {

                    }
                }
            }
        });
    }
}
