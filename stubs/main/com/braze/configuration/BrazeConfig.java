// Stand-in for the Braze SDK's configuration and its builder; the values are only kept.
package com.braze.configuration;

/**
 * Builder keeps only the API key for the built config, and every other setter ignores its value
 * and just returns the builder, unlike the Braze SDK, whose config keeps each setting.
 */
public class BrazeConfig {
    public final String apiKey;

    BrazeConfig(Builder builder) {
        this.apiKey = builder.apiKey;
    }

    public static class Builder {
        String apiKey;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setSessionTimeout(int seconds) {
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            return this;
        }

        public Builder setGreatNetworkDataFlushInterval(int seconds) {
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            return this;
        }

        public Builder setDefaultNotificationChannelName(String name) {
            return this;
        }

        public Builder setDefaultNotificationChannelDescription(String description) {
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityEnabled(boolean enabled) {
            return this;
        }

        public Builder setPushDeepLinkBackStackActivityClass(Class<?> activityClass) {
            return this;
        }

        public Builder setInAppMessageTestPushEagerDisplayEnabled(boolean enabled) {
            return this;
        }

        public BrazeConfig build() {
            return new BrazeConfig(this);
        }
    }
}
