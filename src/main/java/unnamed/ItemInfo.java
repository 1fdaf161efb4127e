/*
 * Holds an item's type code, label and value text.
 */
package unnamed;

public final class ItemInfo {
    public int type;
    public String label;
    public String value;
}
