// Stand-in for Firebase Cloud Messaging's CommonNotificationBuilder: builds the system notification
// for a message's notification part the way FCM does (title, body, channel, click intent carrying
// the message's data).
package com.google.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

/**
 * Builds the notification from a message's title, body and click action, falls back to the launch
 * intent when there is no click action, and picks the channel. It checks the message's channel
 * first, then the manifest default, then a fallback channel that is created when missing.
 */
public final class CommonNotificationBuilder {
    static final String FALLBACK_CHANNEL_ID = "fcm_fallback_notification_channel";

    public static class DisplayNotificationInfo {
        public final NotificationCompat.Builder notificationBuilder;
        public final String tag;
        public final int id;

        DisplayNotificationInfo(NotificationCompat.Builder notificationBuilder, String tag, int id) {
            this.notificationBuilder = notificationBuilder;
            this.tag = tag;
            this.id = id;
        }
    }

    public static DisplayNotificationInfo createNotificationInfo(Context context, Context callingContext,
            NotificationParams params, String channelId, Bundle manifestMetadata) {
        // Only the title, body, small icon, auto-cancel and click intent are set here, whereas FCM
        // also applies the message's sound, color, image, priority and other gcm.n fields.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(callingContext, channelId);
        builder.setContentTitle(params.getString("gcm.n.title"));
        builder.setContentText(params.getString("gcm.n.body"));
        int icon = manifestMetadata.getInt("com.google.firebase.messaging.default_notification_icon", 0);
        builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon);
        builder.setAutoCancel(true);

        String clickAction = params.getString("gcm.n.click_action");
        Intent intent = clickAction != null
                ? new Intent(clickAction).setPackage(context.getPackageName())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(params.paramsWithReservedKeysRemoved());
            builder.setContentIntent(PendingIntent.getActivity(context, (int) SystemClock.uptimeMillis(),
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        }

        String tag = params.getString("gcm.n.tag");
        if (tag == null) {
            tag = "FCM-Notification:" + SystemClock.uptimeMillis();
        }
        return new DisplayNotificationInfo(builder, tag, 0);
    }

    /** The message's channel if it exists, else the manifest's default channel, else FCM's fallback. */
    public static String getOrCreateChannel(Context context, String msgChannel, Bundle metadata) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (msgChannel != null && !msgChannel.isEmpty() && manager.getNotificationChannel(msgChannel) != null) {
            return msgChannel;
        }
        String defaultChannel = metadata.getString("com.google.firebase.messaging.default_notification_channel_id");
        if (defaultChannel != null && !defaultChannel.isEmpty() && manager.getNotificationChannel(defaultChannel) != null) {
            return defaultChannel;
        }
        if (manager.getNotificationChannel(FALLBACK_CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(FALLBACK_CHANNEL_ID, "Miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return FALLBACK_CHANNEL_ID;
    }
}
