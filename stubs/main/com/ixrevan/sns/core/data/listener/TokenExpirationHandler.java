// Stand-in for the KYC SDK core (not available): the callback that supplies a new access token.
package com.ixrevan.sns.core.data.listener;

public interface TokenExpirationHandler {
    String onTokenExpired();
}
