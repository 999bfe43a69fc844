/*
 * Builds and posts a system notification for a Firebase RemoteMessage, reusing Firebase
 * Messaging's CommonNotificationBuilder for the layout, channel and tap intent. showNotification
 * builds the notification info. With no image URL it posts at once. Otherwise it hands off to
 * loadIconAndShow, which loads the image through Glide and posts from the load listener, with the
 * picture on success and without it on failure. Every post uses the builder's tag with id 0, so a
 * later notification with the same tag replaces the earlier one. Each call also logs
 * "push_notification_received" and appends to PushMessageHandler.clickLog.
 */
package app.firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.NotificationParams;

import base.AppContextHolder;

public class NotificationHelper {
    public static void showNotification(final RemoteMessage message) {

        CommonNotificationBuilder.DisplayNotificationInfo notifyBuilder = buildNotification(message);
        // getNotification() must not be null here. PushMessageHandler.handleReceivedMessage
        // returns before calling when it is.
        Uri imageUri = message.getNotification().getImageUrl();

        // With an image, the notification is posted only after the image load finishes. If loading
        // fails, onLoadFailed posts it without the image.
        if (imageUri != null) {
            loadIconAndShow(notifyBuilder, imageUri);
        } else {
            NotificationManager manager = (NotificationManager) AppContextHolder.getContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notifyBuilder.tag, 0, notifyBuilder.notificationBuilder.build());
        }

        // Runs as soon as the image load is submitted, so the event can be logged before an image
        // notification is actually posted.
        FirebaseManager.getInstance().logEvent("push_notification_received");
        PushMessageHandler.clickLog += "Notification show, ";
    }

    public static CommonNotificationBuilder.DisplayNotificationInfo buildNotification(final RemoteMessage message) {
        Context context = AppContextHolder.getContext();

        Bundle bundle = message.toIntent().getExtras();
        // Overwrites the click-action extra before the payload is parsed, so the built tap intent
        // targets FirebasePushClickActivity whatever the message itself specified.
        bundle.putString("gcm.n.click_action", "com.dravadex.pro.FirebasePushClickActivity");

        NotificationParams payload = new NotificationParams(bundle);
        Bundle metaData = getAppMetaData(context);
        // Passes the channel id carried in the payload to getOrCreateChannel, which returns the
        // channel name the notification is built with.
        String channelName = resolveChannelName(context, payload, bundle);
        return CommonNotificationBuilder.createNotificationInfo(context, context, payload, channelName, metaData);
    }

    public static String resolveChannelName(Context context, NotificationParams payload, Bundle bundle) {
        String channelId = payload.getNotificationChannelId();
        return CommonNotificationBuilder.getOrCreateChannel(context, channelId, bundle);
    }

    public static Bundle getAppMetaData(Context context) {
        Bundle mData = context.getApplicationInfo().metaData;
        // Falls back to Bundle.EMPTY when the manifest has no application meta-data, so the
        // builder never receives null.
        return null != mData ? mData : Bundle.EMPTY;
    }

    public static void loadIconAndShow(CommonNotificationBuilder.DisplayNotificationInfo notifyBuilder, Uri iconUri) {
        RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                NotificationManager manager = (NotificationManager) AppContextHolder.getContext().
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // Posts the text-only notification so that a failed image load does not lose the
                // notification.
                manager.notify(notifyBuilder.tag, 0, notifyBuilder.notificationBuilder.build());
                // Returning false in both callbacks leaves Glide's own handling of the result in
                // place after the notification is posted.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                applyBitmapAndShow(notifyBuilder, resource);
                return false;
            }
        };

        // submit() has no view target, so Glide loads the image in the background and the listener
        // is what posts the notification. The returned future is not kept.
        Glide.with(AppContextHolder.getContext())
                .asBitmap()
                .load(iconUri)
                .listener(listener)
                .submit();
    }

    public static void applyBitmapAndShow(CommonNotificationBuilder.DisplayNotificationInfo notifyBuilder, Bitmap iconBmp) {

        // The same bitmap serves as the collapsed large icon and as the expanded BigPictureStyle
        // image.
        notifyBuilder.notificationBuilder.setLargeIcon(iconBmp);


        NotificationCompat.BigPictureStyle bms = new NotificationCompat.BigPictureStyle();
        bms.bigPicture(iconBmp);

        notifyBuilder.notificationBuilder.setStyle(bms);

        NotificationManager manager = (NotificationManager) AppContextHolder.getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyBuilder.tag, 0, notifyBuilder.notificationBuilder.build());
    }
}
