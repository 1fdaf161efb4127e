/*
 * Abstract base pairing a per-instance Buffer with subclass-defined count and resolve operations.
 */
package unnamed;

public abstract class AbstractSource {
    public final Buffer buffer = new Buffer();
    public abstract int count();
    public abstract Frame resolve(Input braid);
}
