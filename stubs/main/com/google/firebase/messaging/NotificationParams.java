// Stand-in for Firebase Cloud Messaging's NotificationParams: the notification part of a message
// bundle, read by the FCM key names ("gcm.n.*").
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    static boolean isNotification(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.notification.e"));
    }

    public String getString(String key) {
        String value = bundle.getString(key);
        if (value == null && key.startsWith("gcm.n.")) {
            value = bundle.getString("gcm.notification." + key.substring("gcm.n.".length()));
        }
        return value;
    }

    public String getNotificationChannelId() {
        return getString("gcm.n.android_channel_id");
    }

    /** The bundle without the notification keys, as FCM puts it on the click intent. */
    Bundle paramsWithReservedKeysRemoved() {
        Bundle params = new Bundle(bundle);
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                params.remove(key);
            }
        }
        return params;
    }
}
