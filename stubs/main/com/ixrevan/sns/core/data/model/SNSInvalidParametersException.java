// Stand-in for the KYC SDK core (not available): thrown by SNSMobileSDK.Builder.build() when a
// required parameter is missing.
package com.ixrevan.sns.core.data.model;

public class SNSInvalidParametersException extends Exception {
    public SNSInvalidParametersException(String message) {
        super(message);
    }
}
