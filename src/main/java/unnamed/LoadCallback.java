/*
 * showLoadError reports a failure through publish(null), so implementations handle errors in a
 * single place.
 */
package unnamed;

/** Receives the JSON (JSONObject or JSONArray) that ApiClient.get loaded, or null when it failed. */
public interface LoadCallback {
    void publish(Object result);

    default void showLoadError() {
        publish(null);
    }
}
