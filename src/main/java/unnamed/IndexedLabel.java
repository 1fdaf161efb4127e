/*
 * Mutable holder pairing an integer index with a text label.
 */
package unnamed;

public final class IndexedLabel {
    public int index;
    public String label;
}
