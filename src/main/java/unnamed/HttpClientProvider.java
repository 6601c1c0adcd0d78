/*
 * One OkHttpClient with default settings, built when the class loads and returned to every caller.
 */
package unnamed;

import okhttp3.OkHttpClient;

/**
 * The SDK's one OkHttp client, so downloads share its connection pool and threads.
 */
public final class HttpClientProvider {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private HttpClientProvider() {
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
