/*
 * Posts and refreshes the updater's single status notification and promotes a Service to the
 * foreground with it. Both public paths first make sure the notification channel exists, then
 * build the notification with generateNotification, and always use notification ID 1, so each call
 * replaces the previous one. The channel object is cached in a static field shared by all callers,
 * so it is registered at most once per process.
 */
package com.zendazo.remoteupdate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

public class RemoteUpdateNotificationsHelper {

    private static final int RU_NOTIFICATION_ID = 0x1;
    private static final String RU_NOTIFICATION_CHANNEL_ID = "ru_notif_channel_id_01";

    /**
     * Set by createChannel on the first call on Android O or later and never reset; it stays null
     * on older versions, where channels do not exist.
     */
    private static NotificationChannel ru_notif_channel = null;

    public static void updateNotification(Context context, String tickerMsg, String contentHeader, String content, int notificationIcon) {
        NotificationManager notImanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notImanager != null) {
            createChannel(notImanager);
            // The argument order changes here: content becomes the body text and contentHeader the
            // title in generateNotification.
            notImanager.notify(RU_NOTIFICATION_ID, generateNotification(context, tickerMsg, content, contentHeader, notificationIcon));
        }
    }

    public static void startCustomForegroundNotification(Service service) {
        if (service != null) {

            // The title is the app name, and the body is the app name plus the "running in
            // background" string; passing null as the ticker means no ticker text is set.
            Notification notification = generateNotification(service, null, UpdateHelper.getAppName4Notification() + " " + service.getResources().getString(com.solmetor.lib_string_res.R.string.ru_is_running_bg), UpdateHelper.getAppName4Notification(), R.drawable.ic_notification_updater);

            // Before O there are no channels, so the service is promoted directly. On O and later
            // the channel is created first, but nothing is promoted if the NotificationManager
            // cannot be obtained.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notImanager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

                if (notImanager != null) {
                    createChannel(notImanager);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        int fgFlags = -1; // FOREGROUND_SERVICE_TYPE_ALL
                        service.startForeground(RU_NOTIFICATION_ID, notification, fgFlags);

                    } else {
                        service.startForeground(RU_NOTIFICATION_ID, notification);
                    }
                }
            } else {
                service.startForeground(RU_NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Once the channel is registered, later calls do nothing, so changing these settings has no
     * effect until the process restarts.
     */
    private static void createChannel(NotificationManager notImanager) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (ru_notif_channel == null) {
                ru_notif_channel = new NotificationChannel(RU_NOTIFICATION_CHANNEL_ID, "idem notifications", android.app.NotificationManager.IMPORTANCE_HIGH);
                ru_notif_channel.setShowBadge(false);
                ru_notif_channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                ru_notif_channel.setDescription("idem notification");
                // A null sound makes notifications on this channel silent on O and later.
                ru_notif_channel.setSound(null, null);
                ru_notif_channel.setLightColor(Color.BLUE);
                ru_notif_channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                if (notImanager != null) {
                    notImanager.createNotificationChannel(ru_notif_channel);
                }
            }
        }
    }

    /**
     * Tapping the notification opens MainActivity with the launcher action and category. Request
     * code 0 means every notification shares one PendingIntent.
     */
    private static PendingIntent buildPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // FLAG_IMMUTABLE only exists from M on; older versions use FLAG_UPDATE_CURRENT instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public static Notification generateNotification(Context context, String tickerText, String bigText, String notificationTitle, int resourceIdIcon) {
        PendingIntent contentIntent = buildPendingIntent(context);
        long when = System.currentTimeMillis();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, RU_NOTIFICATION_CHANNEL_ID);

        // Ongoing keeps the user from swiping the notification away. setOnlyAlertOnce stops
        // repeated notify calls with the same ID from alerting again, so status updates stay
        // quiet.
        builder = builder
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setContentTitle(notificationTitle)
                .setContentText(bigText)
                .setSmallIcon(resourceIdIcon)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setWhen(when);

        if (tickerText != null)
            builder = builder.setTicker(tickerText);

        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        Notification notification = builder.build();
        // androidx.core 1.3.0 lacks setForegroundServiceBehavior: set it through the platform builder
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE).build();
        return notification;
    }
}
