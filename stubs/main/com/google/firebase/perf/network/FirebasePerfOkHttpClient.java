// Stand-in for Firebase Performance's FirebasePerfOkHttpClient (com.google.firebase:firebase-perf),
// which is not served on Maven Central. Calls are enqueued as they are, without measuring.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
