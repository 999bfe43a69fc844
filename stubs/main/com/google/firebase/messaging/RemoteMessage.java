// Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase is not served on Maven Central):
// a message read from the extras bundle that FCM delivers, with the FCM key names.
package com.google.firebase.messaging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the message id, data and notification part from the bundle, building the data map and the
 * notification on first use and then reusing them.
 */
public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    /** The payload's own keys: everything but FCM's reserved ones. */
    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    /** Null unless the message carries a notification part ("gcm.n.e" = "1"). */
    public Notification getNotification() {
        if (notification == null && NotificationParams.isNotification(bundle)) {
            notification = new Notification(new NotificationParams(bundle));
        }
        return notification;
    }

    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Notification here holds only the title, body, image and click action, while FCM's also gives
     * the channel id, icon, color, sound, tag and more.
     */
    public static class Notification {
        private final String title;
        private final String body;
        private final String imageUrl;
        private final String clickAction;

        Notification(NotificationParams params) {
            title = params.getString("gcm.n.title");
            body = params.getString("gcm.n.body");
            imageUrl = params.getString("gcm.n.image");
            clickAction = params.getString("gcm.n.click_action");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl != null ? Uri.parse(imageUrl) : null;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
