/*
 * Each entry point serves certain kinds: showMeaning serves kind 0, onText kind 1, and
 * onItemSelected kinds 2 and 3, which it tells apart by branching on kind again. All work goes
 * through the HadithPanel's public fields and methods.
 */
package unnamed;

import android.app.AlertDialog;

/**
 * Hadith panel actions; kind chooses the job. 0: shows the meaning of a long-pressed underlined
 * word. 1: search text changed, runs the search after a short pause in typing. 2: a sub-chapter
 * was picked. 3: a main chapter was picked.
 */
public final class ViewAction implements TextWatcherAdapter.Listener, ItemClickListener {
    public final HadithPanel panel;
    public final int kind;

    public ViewAction(HadithPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    /** Kind 0. The dialog is kept in panel.dialog so the activity can dismiss it. */
    public final void showMeaning(Highlight h) {
        this.panel.dialog = new AlertDialog.Builder(this.panel.activity)
                .setTitle(h.word)
                .setMessage(h.meaning)
                .setPositiveButton("إغلاق", null)
                .show();
    }

    /** Kind 1. RefreshTask 10 (throttle) reads the field itself. */
    @Override
    public final void onText(String text) {
        HadithPanel p = this.panel;
        // Removing the pending throttle restarts the 300 ms wait on each change. Letters typed 100
        // ms apart therefore run one search, 300 ms after the last letter.
        p.mainHandler.removeCallbacks(p.throttle);
        p.mainHandler.postDelayed(p.throttle, 300L);
    }

    /** Kinds 2 and 3: position is the picked row of the chapter dialog. */
    @Override
    public final void onItemSelected(int position) {
        HadithPanel p = this.panel;
        switch (this.kind) {
            case 2:
                // position indexes flatCategoryLabels and flatCategories alike, so the two lists
                // must keep the same order.
                p.subIndex = position;
                SheetDialogs.setLabeledMultilineText(p.viewHolder.subLabel, "الباب الفرعي", p.flatCategoryLabels.get(position));
                p.startCategoryLoad(p.flatCategories.get(position).id);
                return;
            // Every kind other than 2 counts as a main chapter pick.
            default:
                p.categoryIndex = position;
                p.selectCategory();
                return;
        }
    }
}
