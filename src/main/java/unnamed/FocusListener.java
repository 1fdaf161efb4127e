/*
 * Reacts to the search field gaining focus by asking the panel for its categories and then
 * starting the index, in that order.
 */
package unnamed;

import android.view.View;

/**
 * Focus on the hadith search field starts the cross-category index early (after the categories,
 * if they are not loaded yet).
 */
public final class FocusListener implements View.OnFocusChangeListener {
    public final HadithPanel panel;

    public FocusListener(HadithPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus does anything; losing it leaves whatever loading has already started
        // untouched.
        if (hasFocus) {
            this.panel.loadCategories();
            this.panel.startIndexLoad();
        }
    }
}
