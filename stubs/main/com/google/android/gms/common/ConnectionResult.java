// Stand-in for Google Play Services' ConnectionResult (com.google.android.gms:play-services-base),
// which is not served on Maven Central: only the status the code compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
