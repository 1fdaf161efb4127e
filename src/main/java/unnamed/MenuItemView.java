/*
 * Contract for a view bound to one menu entry, set by initialize and read back by getItemData.
 */
package unnamed;

public interface MenuItemView {
    MenuEntry getItemData();

    void initialize(MenuEntry item);
}
