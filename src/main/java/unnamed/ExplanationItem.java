/*
 * A plain mutable pair of a tafsir id and its display name, with no logic.
 */
package unnamed;

/** A tafsir of the catalogue. */
public final class ExplanationItem {
    public int id;
    public String name;
}
