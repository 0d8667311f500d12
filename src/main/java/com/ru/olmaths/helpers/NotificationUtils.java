/*
 * Turns a push message into a system notification that opens a given intent when tapped. On
 * Android 8 and later it creates the "olmaths" channel first, so the builder's channel id exists.
 * isAppIsInBackground separately reports whether any foreground process lists this package. The
 * instance holds only the context used for the pending intent and the system services.
 */
package com.ru.olmaths.helpers;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ru.olmaths.R;

import java.util.List;

/**
 * Posts push messages as notifications on the app's channel, "olmaths".
 */
public class NotificationUtils {

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * Tapping the notification opens intent.
     */
    public void showNotificationMessage(String title, String message, Intent intent) {
        // NEW_TASK allows starting the activity from a non-activity context such as a service;
        // CLEAR_TOP removes activities above an existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // its own request code, so that a later push does not replace this one's extras
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Running this before every post is harmless: creating a channel that already exists keeps
        // the user's settings and can only update its name.
        createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "olmaths")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The same time-based id is the notification id, so each push adds a new notification
        // instead of replacing the last. The int cast keeps the low 32 bits, so two pushes in the
        // same millisecond share an id.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Makes the channel, "olmaths", on which the app posts its notifications.
     */
    public static void createChannel(Context context) {
        // Channels exist only from API 26; older versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("olmaths", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * true unless one of this package's processes runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; the loop is then skipped and the method reports
        // true.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // A process's pkgList names every package running in it, so this package is
                    // matched even when it shares a process.
                    for (String packageName : process.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
