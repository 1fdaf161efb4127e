/*
 * Reacts to a change in the owner's data by marking its layout structure and items as changed,
 * then requests a layout only when no adapter updates are pending.
 */
package unnamed;

public final class ItemsChangedCallback extends DataObserver {
    public final Input owner;

    public ItemsChangedCallback(Input input) {
        this.owner = input;
    }

    @Override
    public void onChanged() {
        MenuItem2 searchBox = this.owner;
        searchBox.assertNotInLayout(null);
        searchBox.layoutState.structureChanged = true;
        searchBox.markItemsChanged(true);
        if (!searchBox.adapterUpdates.hasPendingUpdates()) {
            searchBox.requestLayout();
        }
    }
}
