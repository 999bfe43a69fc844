// Stand-in for the Braze SDK (com.braze:android-sdk-base), which is not served on Maven Central.
// Keeps the configuration and the current user in memory; sends nothing anywhere.
package com.braze;

import android.content.Context;

import com.braze.configuration.BrazeConfig;
import com.braze.models.outgoing.BrazeProperties;

public class Braze {
    private static Braze instance;
    private static BrazeConfig config;

    private final BrazeUser currentUser = new BrazeUser();
    private String registeredPushToken;

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    public static boolean configure(Context context, BrazeConfig brazeConfig) {
        config = brazeConfig;
        return true;
    }

    public static void disableDelayedInitialization(Context context) {
    }

    public BrazeUser getCurrentUser() {
        return currentUser;
    }

    public void changeUser(String userId) {
        currentUser.userId = userId;
    }

    public void requestImmediateDataFlush() {
    }

    public void setRegisteredPushToken(String token) {
        registeredPushToken = token;
    }

    public void logCustomEvent(String eventName, BrazeProperties properties) {
    }
}
