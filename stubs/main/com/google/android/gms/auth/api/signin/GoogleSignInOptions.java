// Stand-in for Google Sign-In's options (com.google.android.gms:play-services-auth), which is not
// served on Maven Central. It keeps what was asked for; no Google service is reached.
package com.google.android.gms.auth.api.signin;

/**
 * The options only record whether an id, an email, an ID token or a server auth code was asked
 * for, with the client ids given.
 */
public class GoogleSignInOptions {
    /**
     * DEFAULT_SIGN_IN here asks only for the id, while Google Sign-In's default also asks for the
     * basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false, null, null);

    final boolean requestId;
    final boolean requestEmail;
    final String serverClientId;
    final String serverAuthCodeClientId;

    GoogleSignInOptions(boolean requestId, boolean requestEmail, String serverClientId, String serverAuthCodeClientId) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
    }

    public static final class Builder {
        private boolean requestId;
        private boolean requestEmail;
        private String serverClientId;
        private String serverAuthCodeClientId;

        public Builder(GoogleSignInOptions options) {
            this.requestId = options.requestId;
            this.requestEmail = options.requestEmail;
            this.serverClientId = options.serverClientId;
            this.serverAuthCodeClientId = options.serverAuthCodeClientId;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverAuthCodeClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail, serverClientId, serverAuthCodeClientId);
        }
    }
}
