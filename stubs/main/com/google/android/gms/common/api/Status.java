// Stand-in for Google Play Services' Status (com.google.android.gms:play-services-base), which is
// not served on Maven Central: a status code and its message.
package com.google.android.gms.common.api;

public class Status {
    final int statusCode;
    final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
