/*
 * Holds one HadithViewHolder, created at class load and shared statically.
 */
package unnamed;

public abstract class SharedInstances {
    public static final HadithViewHolder shared = new HadithViewHolder();
}
