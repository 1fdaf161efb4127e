/*
 * Single-method callback taking a boolean, used to pass a back callback's enabled state.
 */
package unnamed;

/** Told the new enabled state of a back callback. */
public interface BoolConsumer {
    void accept(boolean value);
}
