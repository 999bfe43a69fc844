// Stand-in for the KYC SDK core (not available on the JVM). It takes the same parameters as the
// real SDK and checks that an access token is given; launch() opens no verification screens and
// verifies nothing: it only records the last launch, so the app's own KYC screen can run.
package com.ixrevan.sns.core;

import android.app.Activity;

import com.ixrevan.sns.core.data.listener.TokenExpirationHandler;
import com.ixrevan.sns.core.data.model.SNSInitConfig;
import com.ixrevan.sns.core.data.model.SNSInvalidParametersException;

import java.util.Locale;

public class SNSMobileSDK {

    /** The SDK of the last launch() call, or null. */
    public static SNSMobileSDK lastLaunched;

    public final Activity activity;
    public final String accessToken;
    public final TokenExpirationHandler tokenExpirationHandler;
    public final SNSInitConfig conf;
    public final Locale locale;

    SNSMobileSDK(Builder builder) {
        this.activity = builder.activity;
        this.accessToken = builder.accessToken;
        this.tokenExpirationHandler = builder.tokenExpirationHandler;
        this.conf = builder.conf;
        this.locale = builder.locale;
    }

    public void launch() {
        lastLaunched = this;
    }

    public static class Builder {
        private final Activity activity;
        private String accessToken;
        private TokenExpirationHandler tokenExpirationHandler;
        private SNSInitConfig conf;
        private Locale locale;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withAccessToken(String accessToken, TokenExpirationHandler onTokenExpiration) {
            this.accessToken = accessToken;
            this.tokenExpirationHandler = onTokenExpiration;
            return this;
        }

        public Builder withConf(SNSInitConfig conf) {
            this.conf = conf;
            return this;
        }

        public Builder withLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public SNSMobileSDK build() throws SNSInvalidParametersException {
            if (accessToken == null || accessToken.isEmpty()) {
                throw new SNSInvalidParametersException("accessToken is empty");
            }
            return new SNSMobileSDK(this);
        }
    }
}
