// Stand-in for Firebase Performance's FirebasePerfUrlConnection (com.google.firebase:firebase-perf),
// which is not served on Maven Central. Connections are returned as they are, without measuring.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
