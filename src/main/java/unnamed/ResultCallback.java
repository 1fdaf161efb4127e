/*
 * Single-method callback that is handed a ValueInfo result.
 */
package unnamed;

public interface ResultCallback {
    void onResult(ValueInfo result);
}
