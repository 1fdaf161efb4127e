/*
 * A mutable row model that builders fill field by field; its empty-string defaults mean text
 * setters and matching never start from an unset field.
 */
package unnamed;

/**
 * One row of a list, sheet or grid: the number label, title and details shown, and the item's
 * index in the list it was built from. The strings are never null.
 */
public final class DialogItem {
    public String id = "";
    public String title = "";
    public String subtitle = "";
    public String badge = "";
    public int position;
    /** Normalized title and number, built by ItemListAdapter.matchesQuery on first use. */
    public String searchText = "";
    /** Reciter art under assets/reciters/, or null. */
    public String reciterFile;
    /**
     * Stays 0 unless a builder assigns it, as with any int field.
     */
    public int iconRes;
}
