/*
 * Serves several hadith panel buttons from one listener class, with the action code fixed at
 * construction choosing the behaviour. Code 0 closes the hadith, 1 opens a picker over the main
 * categories, 2 opens a picker over the sub-categories, and any other code runs the panel's retry
 * action when one is set. Both pickers get label and icon lists of equal length, and a ViewAction
 * bound to the panel as their callback.
 */
package unnamed;

import android.view.View;

import com.alrerex.app.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final HadithPanel owner;

    public ClickActionListener(HadithPanel owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.owner.closeHadith();
                return;
            case 1:
                HadithPanel hadithPanel = this.owner;
                ArrayList categories = hadithPanel.categories;
                // With no categories yet, a toast is shown and loading starts instead of opening
                // an empty picker; the click ends there.
                if (categories.isEmpty()) {
                    SheetDialogs.showToast(hadithPanel.activity, "جارٍ تحميل الفهرس…");
                    hadithPanel.loadCategories();
                    return;
                }
                ArrayList labels = new ArrayList();
                ArrayList icons = new ArrayList();
                Iterator iterator = categories.iterator();
                while (iterator.hasNext()) {
                    CategoryItem categoryItem = (CategoryItem) iterator.next();
                    // Each row reads the name plus the count in brackets, so a category named X
                    // with 12 entries shows as X (12).
                    labels.add(categoryItem.name + " (" + categoryItem.count + ")");
                    icons.add(Integer.valueOf(R.drawable.ic_quran));
                }
                // The current categoryIndex is passed as the preselected row, and a ViewAction
                // with code 3 on this panel is the picker's callback.
                SheetDialogs.showSearchDialog(hadithPanel.activity, "الباب الرئيسي", labels, null, icons, hadithPanel.categoryIndex, true, false, 1, new ViewAction(hadithPanel, 3));
                return;
            case 2:
                HadithPanel panel = this.owner;
                ArrayList subLabels = panel.flatCategoryLabels;
                // Emptiness is checked on flatCategories while rows come from flatCategoryLabels;
                // one icon is added per label so both lists stay the same length.
                if (!panel.flatCategories.isEmpty()) {
                    ArrayList subIcons = new ArrayList();
                    Iterator subIterator = subLabels.iterator();
                    while (subIterator.hasNext()) {
                        subIterator.next();
                        subIcons.add(Integer.valueOf(R.drawable.ic_hadith));
                    }
                    SheetDialogs.showSearchDialog(panel.activity, "الباب الفرعي", subLabels, null, subIcons, panel.subIndex, true, false, 1, new ViewAction(panel, 2));
                    return;
                }
                return;
            default:
                HadithPanel retryPanel = this.owner;
                Runnable runnable = retryPanel.retryAction;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
        }
    }
}
