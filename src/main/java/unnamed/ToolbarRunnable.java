/*
 * Runnable that performs one of two Toolbar actions, chosen by the integer given at construction.
 * Action 0 collapses the action view of the item held by the toolbar's holder, if both exist; any
 * other value calls the toolbar's m method instead.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarRunnable implements Runnable {
    public final int action;
    public final Toolbar toolbar;

    /**
     * The action code is fixed here; only 0 is told apart from the rest.
     */
    public ToolbarRunnable(Toolbar toolbar, int i) { this.action = i; this.toolbar = toolbar; }

    @Override
    public final void run() {
        int i = this.action;
        Toolbar toolbar = this.toolbar;
        switch (i) {
            case 0:
                // Collapses the currently expanded action view, if any.
                ToolbarHolder holder = toolbar.L;
                ExpandedMenuItem actionView;
                // With no holder there is no expanded item, so case 0 then does nothing.
                if (holder == null) {
                    actionView = null;
                } else {
                    actionView = holder.expandedItem;
                }
                if (actionView != null) {
                    actionView.collapseActionView();
                }
                return;
            default:
                toolbar.m();
                return;
        }
    }
}
