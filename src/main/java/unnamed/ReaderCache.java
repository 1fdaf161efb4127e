/*
 * Holds one shared ThreadLocal, so each thread keeps its own stored value.
 */
package unnamed;

public abstract class ReaderCache {
    public final static ThreadLocal readers = new ThreadLocal();
}
