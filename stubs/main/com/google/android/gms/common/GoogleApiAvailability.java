// Stand-in for Google Play Services' availability check (com.google.android.gms:play-services-base),
// which is not served on Maven Central. It reports the services as present, so that the code goes
// on to the reCAPTCHA stand-in.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
