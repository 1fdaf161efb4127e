/*
 * fetch only forwards to the inherited get with the same URL and callback.
 */
package unnamed;

/** MainActivity's name for {@link ApiClient}. */
public final class Http extends ApiClient {
    public static void fetch(String url, LoadCallback callback) {
        get(url, callback);
    }
}
