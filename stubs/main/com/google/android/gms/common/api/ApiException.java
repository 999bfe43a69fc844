// Stand-in for Google Play Services' ApiException (com.google.android.gms:play-services-base),
// which is not served on Maven Central.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super(status.statusCode + ": " + status.statusMessage);
        this.status = status;
    }

    public int getStatusCode() {
        return status.statusCode;
    }

    public Status getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return status.statusMessage;
    }
}
