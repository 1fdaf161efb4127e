/*
 * Callback for a MenuModel: one method reports a selected item and returns a boolean, the other
 * reports a mode change.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuPresenterCallback {
    boolean onMenuItemSelected(MenuModel menuModel, MenuItem menuItem);

    void onMenuModeChanged(MenuModel menuModel);
}
