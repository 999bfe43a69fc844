package app.firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.u_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.o0_2;

import app.context.AppContextHolder;
import z9.i_2;

public class NotificationHelper {
    public static void showNotification(final RemoteMessage message) {

        com.google.firebase.messaging.d_2.a_2 notifyBuilder = buildNotification(message);
        Uri imageUri = message.v().c();

        // With an image, the notification is posted only after the image loads. If loading fails,
        // b returns false and nothing is posted.
        if (imageUri != null) {
            loadIconAndShow(notifyBuilder, imageUri);
        } else {
            NotificationManager manager = (NotificationManager) AppContextHolder.getContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The first argument is the tag and the id is always 0, so a later notification with
            // the same tag replaces the earlier one.
            manager.notify(notifyBuilder.b, 0, notifyBuilder.a.g());
        }

        // The event and clickLog entry are written right away, even while an image load is still
        // pending.
        FirebaseManager.getInstance().logEvent("push_notification_received");
        PushMessageHandler.clickLog += "Notification show, ";
    }

    public static com.google.firebase.messaging.d_2.a_2 buildNotification(final RemoteMessage message) {
        Context context = AppContextHolder.getContext();

        Bundle bundle = message.g0().getExtras();
        // Overrides any click action from the payload, so tapping always opens the push click
        // activity.
        bundle.putString("gcm.n.click_action", "com.dravadex.pro.FirebasePushClickActivity");

        o0_2 payload = new o0_2(bundle);
        Bundle metaData = getAppMetaData(context);
        String channelName = resolveChannelName(context, payload, bundle);
        return com.google.firebase.messaging.d_2.d(context, context, payload, channelName, metaData);
    }

    public static String resolveChannelName(Context context, o0_2 payload, Bundle bundle) {
        String channelId = payload.k();
        String channelNameOfXml = com.google.firebase.messaging.d_2.k(context, channelId, bundle);
        String channelName = channelNameOfXml;
        return channelName;
    }

    public static Bundle getAppMetaData(Context context) {
        Bundle mData = context.getApplicationInfo().metaData;
        // Bundle.EMPTY stands in when the app declares no meta-data, so the builder never gets
        // null.
        return null != mData ? mData : Bundle.EMPTY;
    }

    public static void loadIconAndShow(com.google.firebase.messaging.d_2.a_2 notifyBuilder, Uri iconUri) {
        y9.d_2<Bitmap> listener = new y9.d_2<Bitmap>() {

            @Override
            public boolean b(GlideException e, Object model, i_2<Bitmap> target, boolean isFirstResource) {
                // Returning false lets Glide carry on its normal failure handling.
                return false;
            }

            @Override
            public boolean a(Bitmap resource, Object model, i_2<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                applyBitmapAndShow(notifyBuilder, resource);
                // Returning false lets Glide carry on its normal success handling after the
                // notification is posted.
                return false;
            }
        };

        Glide.u(AppContextHolder.getContext())
                .l()
                .M0(iconUri)
                .v0(listener)
                .T0();
    }

    public static void applyBitmapAndShow(com.google.firebase.messaging.d_2.a_2 notifyBuilder, Bitmap iconBmp) {

        // The same bitmap is set on the builder directly and again through the style object below.
        notifyBuilder.a.L(iconBmp);


        u_2.f_2 bms = new u_2.f_2();
        bms.b(iconBmp);

        notifyBuilder.a.e0(bms);

        NotificationManager manager = (NotificationManager) AppContextHolder.getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyBuilder.b, 0, notifyBuilder.a.g());
    }
}
