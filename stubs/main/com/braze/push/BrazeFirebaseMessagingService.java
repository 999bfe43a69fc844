// Stand-in for the Braze SDK's FCM hook. The stand-in sends no Braze pushes, so it claims no
// message and every message goes on to the app's own handling.
package com.braze.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class BrazeFirebaseMessagingService {
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        return false;
    }
}
