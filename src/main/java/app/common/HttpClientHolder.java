/*
 * Creates one OkHttpClient lazily on the first getClient call and returns that same instance
 * afterwards, shared through INSTANCE.
 */
package app.common;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    public static final HttpClientHolder INSTANCE = new HttpClientHolder();
    public OkHttpClient client;

    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

}
