/*
 * Mutable holder for an index, a float offset and a count.
 */
package unnamed;

public final class ScrollPosition {
    public int index;
    public float offset;
    public int count;
}
