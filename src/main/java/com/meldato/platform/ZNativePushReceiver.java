/*
 * Turns a broadcast carrying title and content extras into a notification whose tap opens the
 * app's launch activity. On Android 8 and later a channel is needed, so it is created before
 * building. Every notification uses the same id, so a new one replaces any still showing. Any
 * exception is printed and swallowed, so a failure shows nothing.
 */
package com.meldato.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the "zstar.game.nativepush" alarm set by PlatformUtils.nativePushMsg and shows its
 * title and content as a notification that opens the app.
 */
public class ZNativePushReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "nativepush";
    private static final int NOTIFY_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists with this id does nothing, so making this
                // call on every broadcast is harmless.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Android 12 and later require a mutability flag on PendingIntent; FLAG_UPDATE_CURRENT
            // reuses the pending intent for request code 0 with the new launch intent.
            PendingIntent pi = PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The app's own launcher icon serves as the small icon; missing extras leave the title
            // or text empty.
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("content"))
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            // The fixed NOTIFY_ID means a second push replaces the first instead of stacking.
            nm.notify(NOTIFY_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
