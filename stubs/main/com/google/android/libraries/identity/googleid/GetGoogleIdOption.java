// Stand-in for Sign in with Google's credential request option (com.google.android.libraries.
// identity.googleid:googleid), which is not served on Maven Central: a custom credential option of
// the Google ID token type that carries the request's settings in its data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.GetCustomCredentialOption;

/**
 * Builder packs the server client id, nonce and both flags into one bundle, which serves as both
 * the request data and the candidate-query data of a custom credential option of the Google ID
 * token type; filtering by authorized accounts is on unless turned off.
 */
public final class GetGoogleIdOption extends GetCustomCredentialOption {
    static final String BUNDLE_KEY_SERVER_CLIENT_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID";
    static final String BUNDLE_KEY_NONCE = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE";
    static final String BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS";
    static final String BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER";

    private GetGoogleIdOption(Bundle data) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data, data, false);
    }

    public static final class Builder {
        private String serverClientId;
        private String nonce;
        private boolean filterByAuthorizedAccounts = true;
        private boolean requestVerifiedPhoneNumber;

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
            return this;
        }

        public Builder setRequestVerifiedPhoneNumber(boolean requestVerifiedPhoneNumber) {
            this.requestVerifiedPhoneNumber = requestVerifiedPhoneNumber;
            return this;
        }

        public GetGoogleIdOption build() {
            Bundle data = new Bundle();
            data.putString(BUNDLE_KEY_SERVER_CLIENT_ID, serverClientId);
            data.putString(BUNDLE_KEY_NONCE, nonce);
            data.putBoolean(BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS, filterByAuthorizedAccounts);
            data.putBoolean(BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER, requestVerifiedPhoneNumber);
            return new GetGoogleIdOption(data);
        }
    }
}
